package com.ei.dialogs.listener;

import com.ei.dialogs.EIDialog;

/**
 * Both dialogs call one of these methods before dismissing, and only if their listener is of this
 * type.
 */
public interface EIValidateDialogListener extends EIDialogListener {
    /**
     * User pressed the ok button.
     *
     * @param dialog the dialog
     */
    void okWasPressed(EIDialog dialog);

    /**
     * User pressed the cancel button.
     *
     * @param dialog the dialog
     */
    void cancelWasPressed(EIDialog dialog);
}
