package com.ei.dialogs.listener;

import com.ei.dialogs.EIDialog;

/**
 * Root of the dialog listener types. Subtypes add button callbacks, and this one only reports
 * dismissal.
 */
public interface EIDialogListener {
    /**
     * Dialog was dismissed by the user by a button or outside the dialog.
     *
     * @param dialog the dialog that was cancelled
     */
    void dialogWasDismissed(EIDialog dialog);
}
