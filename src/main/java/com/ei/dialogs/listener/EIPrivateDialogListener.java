package com.ei.dialogs.listener;

import com.ei.dialogs.EIDialog;

/**
 * Internal listener notified about the dialog lifecycle.
 */
public interface EIPrivateDialogListener {
    /**
     * A dialog has been dismissed.
     *
     * @param dialog the dialog that was cancelled
     */
    void dialogWasDismissed(EIDialog dialog);

    /**
     * The dialog view is attached to the visible window.
     *
     * @param dialog the dialog whose view has been attached to the visible window
     */
    void dialogViewWasAttachedToWindow(EIDialog dialog);
}
