/*
 * Holds a flat list of RecyclerItem objects and binds each one to an EIRecyclerViewHolder whose
 * cell view comes from the adapter listener; each cell also receives its previous and next
 * neighbours. Pagination combines pagingState with one trailing paging item: after list changes,
 * addOrUpdatePagingItem removes the old paging item and appends a loading or error cell while the
 * EIRecyclerListener reports more items, then sends the matching fine-grained notifications.
 * onScrolled asks the listener for the next page when the end of the list comes into view. Sticky
 * section handling is optional and lives only while the adapter is attached to a RecyclerView.
 */
package com.ei.adapters;

import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ei.adapter.ReStickySectionHandler;
import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.EIRecyclerFragmentTemplate;
import com.ei.controls.fragments.templates.ReRecyclerFragmentTemplate;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;
import com.ei.controls.fragments.templates.listener.EIRecyclerListener;
import com.ei.utils.Log;
import com.ei.views.recycler.EIRecyclerViewHolder;
import com.ei.views.recycler.RecyclerViewType;

import java.util.ArrayList;

/**
 * General purpose adapter using RecyclerView. This adapter is only a ViewHolder creator and a View binder. So its main goal
 * is to call the fillWithItem method of the EIRecyclerCellView. It is using an {@link EIRecyclerAdapterListener} as an input to
 * request cell creation to override and customize cell creation/recycling.
 * <p>
 * It is a particularly light adapter to build your own customer RecyclerView
 */
public class EIRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * Distance from the end, in items, at which onScrolled starts requesting the next page.
     */
    private static final int NUMBER_OF_ELEMENTS_BEFORE_END = 3;

    public enum PagingState {IDLE, LOADING, ERROR}

    /**
     * Paging listener. While it is null no paging item is ever added and onScrolled never requests
     * pages.
     */
    private EIRecyclerListener listener;

    private ReStickySectionHandler stickySectionHandler;

    private RecyclerView recyclerView;

    private PagingState pagingState;

    private String pagingMessage;

    private ArrayList<RecyclerItem> items = new ArrayList<>();

    private EIRecyclerAdapterListener adapterListener;

    public EIRecyclerViewAdapter(EIRecyclerAdapterListener listener) {
        adapterListener = listener;
    }

    private boolean areSectionsSticky() {
        return stickySectionHandler != null;
    }

    //region Other custom stuff

    private boolean isSection(RecyclerItem item) {
        // Items whose view type is -1500 count as section headers, the same value checked in
        // onCreateViewHolder and applySeparatorPolicy.
        return item != null && item.getViewType() == -1500;
    }

    @Nullable
    public RecyclerItem getLastSection(int startIndex) {
        RecyclerItem item;

        // Walks backward from startIndex inclusive. Indexes past the end give null from getItem,
        // so the walk simply continues down into the valid range.
        int index = startIndex;
        while (index >= 0) {
            item = getItem(index);

            if (isSection(item)) return item;

            index--;
        }
        return null;
    }

    public ArrayList<RecyclerItem> getItems() {
        return items;
    }

    public void replaceItems(ArrayList<RecyclerItem> items, boolean notify) {
        // The incoming list is modified in place: any paging item is stripped from it and a fresh
        // one is appended before it becomes the current list.
        addOrUpdatePagingItem(items, this.items);
        this.items = items;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void addItems(ArrayList<RecyclerItem> items) {
        // Copies the old contents so that addOrUpdatePagingItem can compare sizes and find the old
        // paging item's index. Example: 9 rows plus a paging item, 5 added: the paging item leaves
        // index 9, a new one goes to 14, the copy shrinks to 9, and the range inserted is 9 to 13.
        ArrayList<RecyclerItem> previousItems = new ArrayList<>();
        previousItems.addAll(this.items);

        this.items.addAll(items);

        addOrUpdatePagingItem(this.items, previousItems);

        notifyItemRangeInserted(previousItems.size(), items.size());
    }

    public void addItem(RecyclerItem item) {
        // Appends at the very end without touching the paging item or the paging state.
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void removeItem(RecyclerItem item) {
        // The index is taken before removal because notifyItemRemoved needs the old position.
        int positionRemoved = items.indexOf(item);
        items.remove(item);
        notifyItemRemoved(positionRemoved);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void refreshPagination() {
        // The state becomes LOADING only when the listener reports more items. The paging cell is
        // rebuilt on the current list, and the listener is then asked straight away for the next
        // page.
        pagingState = PagingState.IDLE;
        if (listener != null && listener.hasMoreItemsToDisplay(items)) {
            pagingState = PagingState.LOADING;
        }
        addOrUpdatePagingItem(items, items);
        notifyDataSetChanged();
        if (listener != null) {
            listener.hasReachedEndOfList();
        }
    }

    public void applySeparatorPolicy(EIRecyclerFragmentTemplate.SeparatorPolicy policy, boolean skipFirstItem) {
        switch (policy) {
            case NEVER: {
                for (RecyclerItem item : items) item.setDrawDividerAfterPolicy(false);
            }
            break;
            case IF_CLICKABLE: {
                for (RecyclerItem item : items) item.setDrawDividerAfterPolicy(item.isClickable());
            }
            break;
            case ALWAYS: {
                for (RecyclerItem item : items) item.setDrawDividerAfterPolicy(true);
            }
            break;
        }

        // When skipFirstItem is false and the list opens with a section header, that header never
        // draws a divider, whatever the policy.
        if (!skipFirstItem && (items.size() > 0 && items.get(0).getViewType() == -1500))
            items.get(0).setDrawDividerAfter(false);
    }

    public void applySeparatorPolicy(ReRecyclerFragmentTemplate.SeparatorPolicy policy, boolean skipFirstItem) {
        switch (policy) {
            case NEVER: {
                for (RecyclerItem item : items) item.setDrawDividerAfterPolicy(false);
            }
            break;
            case IF_CLICKABLE: {
                for (RecyclerItem item : items) item.setDrawDividerAfterPolicy(item.isClickable());
            }
            break;
            case ALWAYS: {
                for (RecyclerItem item : items) item.setDrawDividerAfterPolicy(true);
            }
            break;
            case ALWAYS_BUT_LAST: {
                // Compares by identity with the last element, so only that instance loses its
                // divider.
                for (RecyclerItem item : items) item.setDrawDividerAfterPolicy(item != items.get(items.size() - 1));
            }
            break;
        }

        if (!skipFirstItem && (items.size() > 0 && items.get(0).getViewType() == -1500))
            items.get(0).setDrawDividerAfter(false);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setStickySections() {
        // Calling this again does nothing. If the adapter is not yet attached, recyclerView is
        // null here, and onAttachedToRecyclerView attaches the handler later.
        if (stickySectionHandler == null) {
            stickySectionHandler = new ReStickySectionHandler(this);
            stickySectionHandler.attachToRecyclerView(recyclerView);

            Log.i("Sticky sections enabled");
        }
    }
    //endregion

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder is flagged as sticky only when sticky sections are enabled and the row is a
        // section header.
        return new EIRecyclerViewHolder(adapterListener.getCellViewInternal(viewType), this, areSectionsSticky() && viewType == -1500);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Guards against binding a position that the current list no longer has.
        if (position >= items.size()) {
            Log.w("onBindViewHolder Dataset invalid.");
            return;
        }

        RecyclerItem previous = null;
        // Neighbours stay null at the first and last rows, so cells can style themselves by
        // position.
        if (position > 0) previous = items.get(position - 1);

        RecyclerItem next = null;
        if (position < items.size() - 1) next = items.get(position + 1);

        ((EIRecyclerViewHolder) holder).getCellView().fillWithItem(items.get(position), previous, next, ((EIRecyclerViewHolder) holder), adapterListener);
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null && position < items.size()) {
            return items.get(position).getViewType();
        } else {
            Log.w("getItemViewType No items set or items dataset invalid.");
            // Falls back to view type 0 when the position is out of range.
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;

        if (areSectionsSticky()) {
            stickySectionHandler.attachToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // Detaching drops the handler, so setStickySections must be called again after the adapter
        // is reattached.
        if (areSectionsSticky()) {
            stickySectionHandler.detachFromRecyclerView();
            stickySectionHandler = null;
        }

        this.recyclerView = null;
    }

    @Nullable
    public RecyclerItem getItem(int index) {
        if (index >= 0 && index < getItemCount()) {
            return getItems().get(index);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Stable ids come only from an EIRecyclerFragmentTemplate listener; any other listener
        // gives NO_ID.
        if (adapterListener instanceof EIRecyclerFragmentTemplate) {
            return ((EIRecyclerFragmentTemplate) adapterListener).getIdForItem(items.get(position));
        }
        return RecyclerView.NO_ID;
    }

    //region Pagination callbacks

    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

        // Paging needs findFirstVisibleItemPosition, so any other layout manager throws.
        if (!(manager instanceof LinearLayoutManager)) {
            throw new RuntimeException("Only LinearLayoutManager is currently compatible with paging");
        }

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = recyclerView.getLayoutManager().getItemCount();

        // Example: with 20 items, 20 - 3 = 17, and the first visible row at 12 with 6 rows on
        // screen gives 18 > 17, so the next page is requested. This repeats on every scroll event
        // near the end, except in ERROR state.
        int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        //load the next page when the end of the list is close
        if (listener != null && (totalItemCount - NUMBER_OF_ELEMENTS_BEFORE_END) < (firstVisibleItem + visibleItemCount) && pagingState != PagingState.ERROR) {
            listener.hasReachedEndOfList();
        }
    }

    public void setListener(EIRecyclerListener listener) {
        this.listener = listener;
    }

    private void addOrUpdatePagingItem(ArrayList<RecyclerItem> updatedItems, ArrayList<RecyclerItem> aPreviousItemsList) {

        // Without a listener the list is left exactly as given.
        if (listener == null) {
            return;
        }

        //remove old paging item if existing
        RecyclerItem previousPagingItem = null;
        // If several paging items are present, only the last one found is removed.
        for (RecyclerItem listItem : updatedItems) {
            if (RecyclerViewType.isPagingType(listItem.getViewType())) {
                previousPagingItem = listItem;
            }
        }
        if (previousPagingItem != null) {
            Log.v("Removing previous paging item");
            updatedItems.remove(previousPagingItem);
        }

        //add new paging item if applicable
        RecyclerItem newPagingItem = null;
        Log.d(listener.hasMoreItemsToDisplay(updatedItems) + " " + listener);
        if (listener.hasMoreItemsToDisplay(updatedItems)) {
            // ERROR state shows a clickable cell carrying pagingMessage, and otherwise a plain
            // loading cell is added.
            if (pagingState == PagingState.ERROR) {
                Log.v("Adding loading error cell.");
                newPagingItem = new RecyclerItem(-1502, pagingMessage, true);
            } else {
                Log.v("Adding loading cell.");
                newPagingItem = new RecyclerItem(-1503, null, false);
            }

            updatedItems.add(newPagingItem);
        }

        //notify data changes
        if (previousPagingItem != null) {
            //remove or change paging item
            if (newPagingItem != null) {
                // Equal sizes mean only the paging item was swapped in place, as when both
                // arguments are the same list.
                if (aPreviousItemsList.size() == updatedItems.size()) {
                    //just changing paging item in place
                    if (newPagingItem.getViewType() == previousPagingItem.getViewType()) {
                        //same view type, update it
                        notifyItemChanged(aPreviousItemsList.indexOf(previousPagingItem));
                    } else {
                        //view type has changed, delete & insert
                        notifyItemRemoved(updatedItems.size() - 1);
                        notifyItemInserted(updatedItems.size() - 1);
                    }
                } else {
                    //list has changed, just updating compensating for paging item in the middle
                    notifyItemRemoved(aPreviousItemsList.indexOf(previousPagingItem));
                    // Removing it from the caller's snapshot keeps that list's size in step, which
                    // addItems relies on for its inserted range.
                    aPreviousItemsList.remove(previousPagingItem);
                    notifyItemInserted(updatedItems.size() - 1);
                }
            } else {
                //remove paging item
                notifyItemRemoved(aPreviousItemsList.indexOf(previousPagingItem));
            }
        } else if (newPagingItem != null) {
            //add paging item
            notifyItemInserted(updatedItems.size() - 1);
        }
    }

    public void setPaginationOnErrorMode(String errorMessage) {
        // Because the current list is passed twice, a loading cell turning into an error cell is
        // reported as a removal plus an insertion at the last index.
        pagingState = PagingState.ERROR;
        pagingMessage = errorMessage;
        addOrUpdatePagingItem(items, items);
        notifyDataSetChanged();
    }

    public void setPaginationOnSuccessMode() {
        // Only the state is reset. The error cell stays until the next call that rebuilds the
        // paging item.
        pagingState = PagingState.IDLE;
    }

    //endregion

    public void notifyItemChanged(RecyclerItem item) {
        // Finds the row by equals(); an item missing from the list gives index -1.
        notifyItemChanged(items.indexOf(item));
    }
}
