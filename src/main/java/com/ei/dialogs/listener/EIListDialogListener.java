package com.ei.dialogs.listener;

import com.ei.adapters.items.RecyclerItem;
import com.ei.dialogs.EIListDialog;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

/**
 * The listener to handle a click on a list of {@link RecyclerItem}s.
 */

public interface EIListDialogListener extends EIDialogListener {
    /**
     * Notification of the selected item in the list.
     *
     * @param clickedItem the clicked item in the list
     * @param holder      the view holder of the clicked item
     * @param item        the clicked {@link RecyclerItem}
     * @param dialog      the list dialog
     */
    void onItemClick(Object clickedItem, EIRecyclerViewHolder holder, RecyclerItem item, EIListDialog dialog);

    /**
     * Get the {@link EIRecyclerCellView} used to display the items of the given view type.
     *
     * @param viewType the view type associated to the {@link EIRecyclerCellView} we want to retrieve
     * @return the {@link EIRecyclerCellView} for the view type
     */
    EIRecyclerCellView getCellView(int viewType);

}
