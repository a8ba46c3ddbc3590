/*
 * Callbacks an adapter uses to pass an item click on with its view holder and recycler item, and
 * to get the cell view for a view type.
 */
package com.ei.controls.fragments.templates.listener;

import com.ei.adapters.items.RecyclerItem;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

public interface EIRecyclerAdapterListener
{
    void onItemClickInternal(final Object item, final EIRecyclerViewHolder holder,
                             final RecyclerItem recyclerItem);

    EIRecyclerCellView getCellViewInternal(final int viewType);
}
