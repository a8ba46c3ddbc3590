package com.ei.dialogs.listener;

import com.ei.dialogs.EIDialog;

/**
 * Base listener for bottom sheet dialogs, with empty default implementations.
 */

public abstract class EiBottomSheetDialogListener implements EIDialogListener {


    /**
     * Empty bodies let subclasses override only what they need, including onItemClick, which
     * receives the clicked position.
     */
    @Override
    public void dialogWasDismissed(EIDialog dialog) {

    }

    /**
     * Notification of the selected item in the list.
     *
     * @param position the position of the clicked item
     */
    public void onItemClick(int position) {

    }


}
