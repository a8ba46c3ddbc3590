package com.ei.dialogs.listener;

import com.ei.dialogs.EIDialog;

/**
 * A {@link EIValidateDialogListener} that is also notified when the later button is pressed.
 */
public interface EIValidateLaterDialogListener extends EIValidateDialogListener {
    /**
     * The later button has been pressed.
     *
     * @param dialog the dialog whose later button has been pressed
     */
    void laterWasPressed(EIDialog dialog);
}
