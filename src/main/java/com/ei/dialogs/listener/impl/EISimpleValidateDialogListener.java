/*
 * Implements every EIValidateDialogListener callback as an empty method, so an instance can be
 * passed where a listener is required and ignores all dialog events.
 */
package com.ei.dialogs.listener.impl;

import com.ei.dialogs.EIDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;

public class EISimpleValidateDialogListener implements EIValidateDialogListener {

    @Override
    public void dialogWasDismissed(EIDialog dialog) {

    }

    @Override
    public void okWasPressed(EIDialog dialog) {

    }

    @Override
    public void cancelWasPressed(EIDialog dialog) {

    }
}
