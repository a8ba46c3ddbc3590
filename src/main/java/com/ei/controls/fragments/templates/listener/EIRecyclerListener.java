/*
 * Paging callbacks for recycler items: whether more items remain for the given list, and reaching
 * the end.
 */
package com.ei.controls.fragments.templates.listener;

import com.ei.adapters.items.RecyclerItem;

import java.util.ArrayList;

public interface EIRecyclerListener
{
    boolean hasMoreItemsToDisplay(ArrayList<RecyclerItem> eiRecyclerItemArrayList);

    void hasReachedEndOfList();
}
