package com.ei.dialogs.listener;

import com.ei.dialogs.EIDialog;

/**
 * The abstract adapter class for receiving user interactions with the dialog.
 * The methods in this class are empty. This class exists as convenience for
 * creating listener objects.
 * <p/>
 * Extend this class to create an {@link EIValidateDialogListener} and only override what you need.
 */
public abstract class EIValidateDialogListenerAdapter implements EIValidateDialogListener {
    /**
     * User pressed the ok button.
     *
     * @param dialog the dialog
     */
    @Override
    public void okWasPressed(EIDialog dialog) {
    }

    /**
     * User pressed the cancel button.
     *
     * @param dialog the dialog
     */
    @Override
    public void cancelWasPressed(EIDialog dialog) {
    }

    /**
     * Dialog was dismissed by the user by a button or outside the dialog.
     *
     * @param dialog the dialog that was cancelled
     */
    @Override
    public void dialogWasDismissed(EIDialog dialog) {

    }
}
