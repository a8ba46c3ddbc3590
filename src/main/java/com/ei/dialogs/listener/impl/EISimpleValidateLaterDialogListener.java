/*
 * Empty implementation of all four EIValidateLaterDialogListener callbacks, including
 * laterWasPressed, which EIValidateDialog calls for clicks on neither its validate nor its cancel
 * button.
 */
package com.ei.dialogs.listener.impl;

import com.ei.dialogs.EIDialog;
import com.ei.dialogs.listener.EIValidateLaterDialogListener;

public class EISimpleValidateLaterDialogListener implements EIValidateLaterDialogListener {

    @Override
    public void okWasPressed(EIDialog dialog) {

    }

    @Override
    public void cancelWasPressed(EIDialog dialog) {

    }

    @Override
    public void laterWasPressed(EIDialog dialog) {

    }

    @Override
    public void dialogWasDismissed(EIDialog dialog) {

    }
}
