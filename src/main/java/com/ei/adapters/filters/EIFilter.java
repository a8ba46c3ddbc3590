package com.ei.adapters.filters;

import android.widget.Filter;

import com.ei.adapters.EIListAdapter;
import com.ei.adapters.items.EIListItem;
import com.ei.adapters.items.EIListViewType;

import java.util.ArrayList;

/**
 * {@link Filter} of the items of an {@link EIListAdapter}: it keeps the complete list of items and gives the
 * adapter the ones matching the last constraint. Section rows are kept when one of their rows matches; the
 * paging rows are left to the adapter.
 */
public abstract class EIFilter extends Filter {

    protected final EIListAdapter adapter;
    private final ArrayList<EIListItem> originalItems = new ArrayList<EIListItem>();
    private CharSequence constraint = null;

    public EIFilter(ArrayList<? extends EIListItem> items, EIListAdapter adapter) {
        this.adapter = adapter;
        if (items != null) {
            addOriginalItems(items);
        }
    }

    /**
     * @return whether the item matches the constraint, which is neither null nor empty
     */
    protected abstract boolean matches(EIListItem item, CharSequence constraint);

    private void addOriginalItems(ArrayList<? extends EIListItem> items) {
        synchronized (originalItems) {
            for (EIListItem item : items) {
                if (item != null && !item.getViewType().isPagingViewType()) {
                    originalItems.add(item);
                }
            }
        }
    }

    public void addItem(EIListItem item) {
        ArrayList<EIListItem> items = new ArrayList<EIListItem>();
        items.add(item);
        addItems(items);
    }

    public void addItems(ArrayList<? extends EIListItem> items) {
        addOriginalItems(items);
        filter(constraint);
    }

    public void setItems(ArrayList<EIListItem> items) {
        synchronized (originalItems) {
            originalItems.clear();
        }
        if (items != null) {
            addOriginalItems(items);
        }
        filter(constraint);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        this.constraint = constraint;
        ArrayList<EIListItem> items;
        synchronized (originalItems) {
            items = new ArrayList<EIListItem>(originalItems);
        }

        ArrayList<EIListItem> filtered = new ArrayList<EIListItem>();
        if (constraint == null || constraint.length() == 0) {
            filtered.addAll(items);
        } else {
            EIListItem pendingSection = null;
            for (EIListItem item : items) {
                if (item.getViewType() == EIListViewType.VIEW_TYPE_SECTION) {
                    pendingSection = item;
                } else if (matches(item, constraint)) {
                    if (pendingSection != null) {
                        filtered.add(pendingSection);
                        pendingSection = null;
                    }
                    filtered.add(item);
                }
            }
        }

        FilterResults results = new FilterResults();
        results.values = filtered;
        results.count = filtered.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        ArrayList<EIListItem> filtered = results != null && results.values != null
                ? (ArrayList<EIListItem>) results.values : new ArrayList<EIListItem>();
        adapter.setItemsAndIgnoreFilter(filtered);
    }
}
