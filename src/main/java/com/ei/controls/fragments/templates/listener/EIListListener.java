/*
 * Paging callbacks for a list: whether more items remain after the given ones, and reaching the
 * end.
 */
package com.ei.controls.fragments.templates.listener;

import com.ei.adapters.items.EIListItem;

import java.util.ArrayList;

public interface EIListListener
{
    boolean hasMoreItemsToDisplay(ArrayList<EIListItem> eiListItemArrayList);

    void hasReachedEndOfList();
}
