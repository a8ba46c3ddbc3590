package com.ei.adapters.items;

import java.util.ArrayList;

/**
 * A row of an {@link com.ei.adapters.EIListAdapter} holding other rows, inserted right after it in the list
 * when it is expanded and removed when it is collapsed. Collapsed at first.
 */
public class EICollapsibleListItem extends EIListItem {

    private final ArrayList<EIListItem> items;
    private boolean collapsed = true;

    public EICollapsibleListItem(EIListViewType viewType, Object representedObject, boolean clickable, ArrayList<EIListItem> items) {
        super(viewType, representedObject, clickable);
        this.items = items != null ? items : new ArrayList<EIListItem>();
    }

    /**
     * @return the rows shown below this one when it is expanded
     */
    public ArrayList<EIListItem> getItems() {
        return items;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }
}
