/*
 * Supplies what EIListAdapter needs from its host: the activity for UI-thread work, cells per view
 * type, the disclosure icon, and the sticky header view, offset and switch.
 */
package com.ei.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ei.adapters.items.EIListViewType;
import com.ei.views.EITableCellView;

public interface EIListAdapterInterface {

    Activity getActivity();
    Drawable getDisclosureIcon();
    Class<?> getFilterClass();
    EITableCellView getCellView(EIListViewType type);
    View getStickyHeaderView();
    void setStickyHeaderView(View header);
    void setStickyHeaderViewOffset(int offset);
    boolean useStickySections();
}
