/*
 * Holds a menu section's title, icon resource id and list of submenu items. addSubmenuItems merges
 * new items into that list and skips any whose title matches an item already held, since
 * EISubmenuItem equality compares titles only.
 */
package com.ei.menu;

import com.ei.menu.item.EISubmenuItem;

import java.util.ArrayList;

public class EIFragmentFilter {

    private ArrayList<EISubmenuItem> submenuItems = new ArrayList<>();
    private final String title;
    private final int iconResId;

    public EIFragmentFilter(ArrayList<EISubmenuItem> submenuItems, String title, int iconResId) {
        this.submenuItems = submenuItems;
        this.title = title;
        this.iconResId = iconResId;
    }

    /**
     * Returns false for a null list, so a filter built with null submenu items accepts every item
     * on the first merge.
     */
    private boolean isSubMenuAlreadyPresent(EISubmenuItem submenuItem) {
        if (submenuItems == null) {
            return false;
        }
        for (EISubmenuItem it: submenuItems) {
            if (it.equals(submenuItem)) {
                return true;
            }
        }
        return false;
    }

    public void addSubmenuItems(ArrayList<EISubmenuItem> submenuArrays) {
        // Creates the list on first use, so a null list passed to the constructor or setter is
        // allowed.
        if (submenuItems == null) {
            submenuItems = new ArrayList<>();
        }
        // Each accepted item joins the list before the next check, so duplicates inside the input
        // are dropped too: adding titles A, A, B to an empty filter keeps A and B.
        for (EISubmenuItem it : submenuArrays) {
            if (!isSubMenuAlreadyPresent(it)) {
                submenuItems.add(it);
            }
        }
    }

    public int getIconResId() {
        return iconResId;
    }

    public ArrayList<EISubmenuItem> getSubmenuItems() {
        return submenuItems;
    }

    public String getTitle() {
        return title;
    }

    public void setSubmenuItems(ArrayList<EISubmenuItem> submenuItems) {
        this.submenuItems = submenuItems;
    }
}
