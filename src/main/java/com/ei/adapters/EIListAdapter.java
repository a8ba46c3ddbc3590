/*
 * Backs a list view with EIListItem rows. Cells come from EIListAdapterInterface and are bound to
 * each item's represented object, and checkbox and seekbar events are written back to the item.
 * While the listener reports more data, a loading or error paging row is kept at the end. Item
 * changes go through the lock and, once getFilter has created a filter, through that filter
 * instead of the list. notifyDataSetChanged re-adds the paging row, runs the refresh on the UI
 * thread and marks every item invalidated so the next getView rebinds it. Scrolling drives
 * pagination requests and the sticky section header, whose view and offset are pushed to the
 * interface.
 */
package com.ei.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ei.R;
import com.ei.adapters.filters.EIContainsFilter;
import com.ei.adapters.filters.EIFilter;
import com.ei.adapters.items.EIExpandableListItem;
import com.ei.adapters.items.EIListItem;
import com.ei.adapters.items.EIListViewType;
import com.ei.controls.fragments.templates.listener.EICheckboxListener;
import com.ei.controls.fragments.templates.listener.EIListListener;
import com.ei.controls.fragments.templates.listener.EISeekbarListener;
import com.ei.utils.Log;
import com.ei.views.EIDisclosureTableCellView;
import com.ei.views.EITableCellView;

import java.util.ArrayList;
import java.util.HashMap;

public class EIListAdapter extends BaseAdapter implements ListAdapter, OnScrollListener,
        Filterable, TextWatcher, EICheckboxListener, EISeekbarListener {

    /**
     * Monitor shared by the methods that change the item list or bind rows. It is public, so
     * outside code can synchronize on the same object.
     */
    public Object lock = new Object();

    /**
     * Null until getFilter first runs. From then on addItem, addItems and setItems hand their data
     * to it instead of changing items directly.
     */
    protected EIFilter filter;

    /**
     * How close to the end the last visible row must be before onScroll asks the listener for
     * more; see onScroll.
     */
    private int numberOfElementsBeforeEnd = 3;
    private EIListListener listener;
    /**
     * First visible position from the latest onScroll. getDividerDrawableAtIndex adds it to turn a
     * visible index into an item position.
     */
    private int firstVisibleItemIndex = 0;
    private EICheckboxListener eiCheckboxListener;
    private EISeekbarListener eiSeekbarListener;

    private ArrayList<EIListItem> items = new ArrayList<>();
    /**
     * Position of the section row shown as sticky header, or -1 for none. It is reset whenever the
     * item list is replaced.
     */
    private int curStickySection = -1;
    private EITableCellView stickyHeaderView;
    private EIListItem stickyHeaderItem = null;
    private final EIListAdapterInterface listAdapterInterface;

    /**
     * Divider drawables recorded per view type each time a cell of that type is built, so dividers
     * can be looked up later without building a cell.
     */
    private final HashMap<EIListViewType, Drawable> cachedViewDividers = new HashMap<>();
    private final HashMap<EIListViewType, Drawable> cachedViewPreviousDividers = new HashMap<>();
    private Drawable disclosureIcon = null;
    private OnScrollListener onScrollListener = null;
    /**
     * The one expanded item that getView leaves expanded when shouldCollapseBeforeExpand is true.
     */
    private EIExpandableListItem uniqueExpandedItem;

    /**
     * While true, the paging row is an error cell and onScroll stops requesting more items.
     */
    private boolean isPaginationOnErrorMode = false;
    public String paginationErrorMessage = null;

    /**
     * When true, getView ignores convertView and builds a new cell for every row.
     */
    private boolean disableRecycle = false;


    /**
     * Copies the given item references into the adapter's own list, so later adds to the caller's
     * list are not seen; a null list leaves it empty. The interface is used at once for the
     * disclosure icon, so it cannot be null.
     */
    public EIListAdapter(final ArrayList<? extends EIListItem> items, EIListAdapterInterface listAdapterInterface) {
        if (items != null)
            this.items.addAll(items);
        this.listAdapterInterface = listAdapterInterface;

        disclosureIcon = listAdapterInterface.getDisclosureIcon();
    }

    /**
     * Removes the existing paging row, keeping the last one the scan finds. It then appends a
     * fresh row, error or loading depending on isPaginationOnErrorMode, when the listener reports
     * more items. Without a listener the list is left untouched. notifyDataSetChanged calls this
     * on every refresh, so the paging row is rebuilt at the end each time.
     */
    private void addPagingItems(ArrayList<EIListItem> items) {
        synchronized (lock) {
            if (listener != null) {
                EIListItem itemToRemove = null;

                for (EIListItem objectRepresentation : items) {
                    if (objectRepresentation.getViewType().isPagingViewType()) {
                        itemToRemove = objectRepresentation;
                    }
                }
                if (itemToRemove != null) {
                    Log.v("Removing previous paging item");
                    items.remove(itemToRemove);
                }

                Log.d(listener.hasMoreItemsToDisplay(items) + " " + listener);
                // The error row is created clickable and the loading row is not, which is what
                // isEnabled reports to the list.
                if (listener.hasMoreItemsToDisplay(items)) {
                    EIListItem objectrepresentation;
                    if (isPaginationOnErrorMode) {
                        Log.v("Adding loading error cell.");
                        objectrepresentation = new EIListItem(EIListViewType.VIEW_TYPE_LOADING_ERROR,
                                EIListViewType.VIEW_TYPE_LOADING_ERROR, true);
                    } else {
                        Log.v("Adding loading cell.");
                        objectrepresentation = new EIListItem(EIListViewType.VIEW_TYPE_LOADING, null, false);
                    }
                    items.add(objectrepresentation);
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        getFilter().filter(s);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    /**
     * Without a filter, the item is appended and the list is refreshed here. With a filter, only
     * the filter receives the item and no refresh happens in this method.
     */
    public void addItem(final EIListItem item) {
        synchronized (lock) {
            if (this.filter == null) {
                this.items.add(item);
                notifyDataSetChanged();
            } else {
                this.filter.addItem(item);
            }
        }

    }

    /**
     * Same routing as addItem. On the direct path, the paging row is rebuilt before the refresh so
     * the new items sit above it.
     */
    public void addItems(final ArrayList<? extends EIListItem> items) {
        synchronized (lock) {
            if (this.filter == null) {
                this.items.addAll(items);
                addPagingItems(this.items);
                notifyDataSetChanged();
            } else {
                this.filter.addItems(items);
            }
        }
    }

    /**
     * Empties the list. The refresh that follows may append a new paging row if the listener still
     * reports more items.
     */
    public void clearItems() {
        synchronized (lock) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Builds a new cell for the row's view type from the interface on every call. It records that
     * cell's divider and previous-divider drawables under the view type, overwriting earlier
     * entries.
     */
    private EITableCellView getCachedView(final int position) {
        final EIListViewType viewType = ((EIListItem) getItem(position)).getViewType();
        EITableCellView eiTableCellView = listAdapterInterface.getCellView(viewType);
        cachedViewDividers.put(viewType, eiTableCellView.getListDividerDrawable());
        cachedViewPreviousDividers.put(viewType, eiTableCellView.getPreviousListDividerDrawable());
        return eiTableCellView;
    }

    @Override
    public int getCount() {
        // Includes the paging row, since it is stored in the same list.
        return getItems().size();
    }

    public EICheckboxListener getEiCheckboxListener() {
        return eiCheckboxListener;
    }

    public EISeekbarListener getEiSeekbarListener() {
        return eiSeekbarListener;
    }

    /**
     * The index is relative to the first visible row. Example: with firstVisibleItemIndex 5, index
     * 2 reads item 7. If item 7's type has no divider, the previous-divider of item 8's type is
     * used. The result is null when item 7 is out of range or neither drawable exists.
     */
    public Drawable getDividerDrawableAtIndex(int index) {
        index += firstVisibleItemIndex;

        final EIListItem currentItem = ((EIListItem) getItem(index));
        if(getItem(index)==null) return null;
        EIListViewType curItemViewType = currentItem.getViewType();

        // A type seen for the first time has a cell built only to fill the divider caches.
        if (!cachedViewDividers.keySet().contains(curItemViewType)) {
            getCachedView(index);
        }

        Drawable drawable = cachedViewDividers.get(currentItem.getViewType());
        if (drawable == null && getItem(index + 1) != null) {
            drawable = cachedViewPreviousDividers.get(((EIListItem) getItem(index + 1)).getViewType());
        }

        return drawable;
    }

    @Override
    public EIFilter getFilter() {
        if (filter == null) {
            this.filter = new EIContainsFilter(this.getItems(), this);
        }
        return filter;
    }

    @Override
    public Object getItem(final int position) {
        if (position < getItems().size() && position >= 0)
            return getItems().get(position);
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    /**
     * Returns the live list, not a copy. The lock is held only while the reference is read, so
     * callers that iterate must synchronize on lock themselves.
     */
    public ArrayList<EIListItem> getItems() {
        synchronized (lock) {
            return items;
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // Uses the enum ordinal, which stays below getViewTypeCount, as ListView view recycling
        // requires.
        return ((EIListItem) getItems().get(position)).getViewType().ordinal();
    }

    public EIListListener getListener() {
        return listener;
    }

    /**
     * Searches forward from the row after the current sticky section; with no sticky section (-1),
     * the search starts at 0. Returns -1 when no later section exists.
     */
    public int getNextSectionId() {
        int nextElementStart = Math.max(curStickySection + 1, 0);
        for (int i = nextElementStart; i < getItems().size(); i++) {
            if (getItems().get(i).getViewType().equals(EIListViewType.VIEW_TYPE_SECTION)) {
                return i;
            }
        }
        return -1;
    }

    public int getNumberOfElementBeforeEnd() {
        return numberOfElementsBeforeEnd;
    }

    public OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    /**
     * Searches backward from the row before the current sticky section down to 0. With
     * curStickySection at -1 or 0, only row 0 is checked.
     */
    public int getPreviousSectionId() {
        int previousElementStart = Math.max(curStickySection - 1, 0);
        for (int i = previousElementStart; i >= 0; i--) {
            if (getItems().get(i).getViewType().equals(EIListViewType.VIEW_TYPE_SECTION)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Binds a row under the lock. A new cell is built only when no convertView is offered or
     * recycling is disabled. Checkbox and seekbar are then wired, and the item's object is bound
     * if it changed or was invalidated. Heights are recorded and pending addition animations are
     * played.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        synchronized (lock) {
            final EIListItem objectRepresentation = (EIListItem) getItem(position);
            View view = convertView;

            if (view == null || disableRecycle) {
                view = getCachedView(position);
                // Blocking descendant focus keeps inner controls such as checkboxes from taking
                // focus, so row clicks still reach the list.
                if (view instanceof ViewGroup) {
                    ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                }

                // Clickable non-section rows are wrapped with a disclosure indicator: the cell's
                // own drawable if it has one, else the adapter-wide icon. With neither, the bare
                // cell is used. Non-clickable rows flagged align-right get the same wrapping with
                // the extra true argument.
                if (objectRepresentation.getViewType() != EIListViewType.VIEW_TYPE_SECTION && objectRepresentation.isClickable()) {
                    if (((EITableCellView) view).getDisclosureDrawable() != null) {
                        view = new EIDisclosureTableCellView(listAdapterInterface.getActivity(),
                                ((EITableCellView) view), ((EITableCellView) view).getDisclosureDrawable());
                    } else if (disclosureIcon != null) {
                        view = new EIDisclosureTableCellView(listAdapterInterface.getActivity(),
                                ((EITableCellView) view), disclosureIcon);
                    }
                } else if (objectRepresentation.getViewType() != EIListViewType.VIEW_TYPE_SECTION && objectRepresentation.isAlignRight()) {
                    if (((EITableCellView) view).getDisclosureDrawable() != null) {
                        view = new EIDisclosureTableCellView(listAdapterInterface.getActivity(),
                                ((EITableCellView) view), ((EITableCellView) view).getDisclosureDrawable(), true);
                    } else if (disclosureIcon != null) {
                        view = new EIDisclosureTableCellView(listAdapterInterface.getActivity(),
                                ((EITableCellView) view), disclosureIcon, true);
                    }
                }
            }

            listenAndSetCheckboxIfPresent(view, objectRepresentation, position);
            listenAndSetSeekbarIfPresent(view, objectRepresentation, position);

            //Fill the view with our object
            EITableCellView cellView;
            // A wrapped cell is unwrapped, so binding always targets the EITableCellView itself.
            if (view instanceof EIDisclosureTableCellView) {
                cellView = ((EIDisclosureTableCellView) view).getEiTableCellView();
            } else {
                cellView = (EITableCellView) view;
            }
            cellView.setTag(objectRepresentation.getTag());
            // Binding is skipped when the cell already holds the same object (compared by
            // identity) and the item is not invalidated. Binding clears the invalidated flag, and
            // notifyDataSetChanged sets it on every item, so a refresh forces a rebind.
            if (!(cellView.getCurrentObject() == objectRepresentation.getRepresentedObject()) ||
                    objectRepresentation.isInvalidated()) {
                cellView.setCurrentObject(objectRepresentation.getRepresentedObject());
                //We fill it
                cellView.fillWithObject(objectRepresentation.getRepresentedObject());
                objectRepresentation.setInvalidated(false);
            }

            //If it is an EIExpandableListItem we manage the view heights
            if (objectRepresentation instanceof EIExpandableListItem) {
                ((EITableCellView) view).setClipChildren(false);
                ((EITableCellView) view).setClipToPadding(false);

                // Manage the expandable item heights for animations
                EIExpandableListItem heightListItem = (EIExpandableListItem) objectRepresentation;

                // Items whose isAnimated is true keep their current state. Otherwise the expanded
                // or collapsed state is applied at once with zero-duration animators.
                if (!heightListItem.isAnimated()) {
                    View expandingLayout = cellView.findViewById(R.id.expanding_layout);
                    Animator animator;

                    if (expandingLayout == null) {//To be sure they init it correctly.
                        Log.e("You forgot to add an expanding_layout id in your EIExpandableListItem layout.");
                    } else {
                        //We have to initialize the collapse height
                        if (shouldCollapseBeforeExpand() && heightListItem.isExpanded() && !heightListItem.equals(uniqueExpandedItem)) {
                            //The item was about to be expanded but we collapsed it.
                            heightListItem.setExpanded(false);
                            // This branch is reached only when a subclass makes
                            // shouldCollapseBeforeExpand true, since it returns false here. The
                            // measured height is stored as the collapsed height before the
                            // collapse.
                            heightListItem.setCollapsedHeight(view.getMeasuredHeight());
                            expandingLayout.setVisibility(View.GONE);
                            animator = heightListItem.getCollapsingAnimation(cellView);
                            if (animator != null) {
                                // Zero duration makes the animator jump straight to its end state,
                                // so the cell snaps to its stored state without visible motion;
                                // the other branches do the same.
                                animator.setDuration(0);
                                animator.start();
                            }
                        } else {
                            if (heightListItem.isExpanded()) {
                                heightListItem.setExpandedHeight(view.getMeasuredHeight());
                                expandingLayout.setVisibility(View.VISIBLE);
                                animator = heightListItem.getExpandingAnimation(cellView);
                                if (animator != null) {
                                    animator.setDuration(0);
                                    animator.start();
                                }
                            } else {
                                heightListItem.setCollapsedHeight(view.getMeasuredHeight());
                                expandingLayout.setVisibility(View.GONE);
                                animator = heightListItem.getCollapsingAnimation(cellView);
                                if (animator != null) {
                                    animator.setDuration(0);
                                    animator.start();
                                }
                            }
                        }
                    }
                }
            } else {
                // Non-expandable items record the cell's last measured height, which is 0 for a
                // cell that has not been measured yet.
                objectRepresentation.setHeight(view.getMeasuredHeight());
            }

            // Addition animations management
            if (objectRepresentation.getAdditionAnimation() != null && !objectRepresentation.getAdditionAnimation().isEmpty()) {
                // Add animations
                for (ObjectAnimator animator : objectRepresentation.getAdditionAnimation()) {
                    // Each pending animator is retargeted to this row's view and started. The list
                    // is then replaced with an empty one, so the animation plays only on the first
                    // bind.
                    animator.setTarget(view);
                    animator.start();
                }
                objectRepresentation.setAdditionAnimation(new ArrayList<>());
            }

            return view;
        }
    }

    /**
     * Forwards to the listener; does nothing without one.
     */
    public void hasReachedEndOfList() {
        if (listener != null)
            listener.hasReachedEndOfList();
    }

    /**
     * When sticky sections are on, posts a task to the UI thread that finds the first section row
     * and builds a fresh header cell for it through getView. The cell is refilled with the last
     * sticky item if one was shown, and handed to the interface invisible. With no section rows,
     * nothing is set.
     */
    private void initStickySection() {
        if (listAdapterInterface != null && listAdapterInterface.getActivity() != null && listAdapterInterface.useStickySections()) {
            listAdapterInterface.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int index = 0;
                    for (EIListItem item : getItems()) {
                        if (item.getViewType().equals(EIListViewType.VIEW_TYPE_SECTION)) {
                            // A null convertView forces a new cell, and a null parent is accepted
                            // because getView does not read it. Section rows are never wrapped in
                            // a disclosure cell, so the cast holds.
                            View view = getView(index, null, null);
                            stickyHeaderView = (EITableCellView) view;
                            if (stickyHeaderItem != null)
                                stickyHeaderView.fillWithObject(stickyHeaderItem.getRepresentedObject());
                            stickyHeaderView.setVisibility(View.INVISIBLE);
                            listAdapterInterface.setStickyHeaderView(stickyHeaderView);
                            break;
                        }
                        index++;
                    }
                }
            });

        }
    }

    /**
     * Only flags the item. Its cell is rebound at its next getView; no refresh is triggered here.
     */
    public void invalidateItem(EIListItem item) {
        item.setInvalidated(true);
    }

    public void invalidateItems(ArrayList<EIListItem> items) {
        for (EIListItem i : items) {
            invalidateItem(i);
        }
    }

    public boolean isDisableRecycle() {
        return disableRecycle;
    }

    @Override
    public boolean isEmpty() {
        return getItems().size() == 0;
    }

    @Override
    public boolean isEnabled(final int position) {
        // Row enablement follows the item's clickable flag, so the non-clickable loading row
        // cannot be selected.
        return ((EIListItem) getItems().get(position)).isClickable();
    }

    /**
     * Finds the checkbox through the cell's getter, falling back to a view with id main_CB. It
     * restores the checked state from the item and tags the checkbox with the row position, which
     * onCheckedChanged uses to find the item.
     */
    private void listenAndSetCheckboxIfPresent(View view, EIListItem listItem, int currentPosition) {
        CompoundButton checkbox = null;

        if (view instanceof EITableCellView) {
            checkbox = ((EITableCellView) view).getCheckBox();
        }

        if (checkbox == null) {
            checkbox = (CompoundButton) view.findViewById(R.id.main_CB);
        }

        if (checkbox != null) {
            // We have to set up the listener AFTER setting up the view, else we
            // would be notified of the CHECKED_CHANGED just because we set it.
            checkbox.setOnCheckedChangeListener(null);
            checkbox.setChecked(listItem.isCheckboxChecked());
            checkbox.setTag(currentPosition);
            checkbox.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Seekbars are wired only when the item's step value is non-zero. The range is rebased to
     * start at 0: for min 10 and max 50, max becomes 40. The listener is attached before
     * setProgress, so binding can trigger onProgressChanged with fromUser false, which notifies
     * but leaves the item unchanged.
     */
    private void listenAndSetSeekbarIfPresent(View view, EIListItem listItem, int currentPosition) {
        SeekBar seekBar = null;

        if (view instanceof EITableCellView) {
            seekBar = ((EITableCellView) view).getSeekBar();
        }

        if (seekBar == null) {
            seekBar = (SeekBar) view.findViewById(R.id.main_SB);
        }

        if (seekBar != null && listItem.getStepSeekbarValue() != 0) {
            seekBar.setTag(currentPosition);
            seekBar.setOnSeekBarChangeListener(this);
            // Max is the size of the value range
            seekBar.setMax(listItem.getMaxSeekbarValue() - listItem.getMinSeekbarValue());
            // Set progress
            seekBar.setProgress(listItem.getSeekbarSteppedProgress());
        }
    }

    /**
     * Rebuilds the paging row, then runs the base refresh on the UI thread through the activity,
     * or directly when there is no activity. Finally it marks every item invalidated so each row
     * is rebound.
     */
    @Override
    public void notifyDataSetChanged() {
        addPagingItems(getItems());

        if (listAdapterInterface.getActivity() != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    EIListAdapter.super.notifyDataSetChanged();
                }
            };
            listAdapterInterface.getActivity().runOnUiThread(runnable);
        } else {
            super.notifyDataSetChanged();
        }

        ArrayList<EIListItem> itemsToInvalidate = getItems();
        if (itemsToInvalidate != null && !itemsToInvalidate.isEmpty())
            invalidateItems(itemsToInvalidate);
    }

    /**
     * The position stored in the tag at bind time locates the item. Its checked state is updated
     * before the external listener is told.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ((EIListItem) getItem((Integer) buttonView.getTag())).setCheckboxChecked(isChecked);

        //Making also a notification
        if (getEiCheckboxListener() != null)
            getEiCheckboxListener().onCheckedChanged(buttonView, isChecked);
    }

    /**
     * For user moves, progress is shifted by the min before being stored, then snapped. Example
     * with min 10: progress 23 stores 33 before snapping. The external listener gets the stepped
     * progress, and its text view, if any, gets the text for the stepped value plus min.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        EIListItem item = ((EIListItem) getItem((Integer) seekBar.getTag()));

        if (fromUser) {
            // Store the raw value, then snap it to the stepped value
            item.setCurrentSeekbarValue(progress + item.getMinSeekbarValue());
            item.setCurrentSeekbarValue(item.getSeekbarSteppedProgress() + item.getMinSeekbarValue());
        }

        if (getEiSeekbarListener() != null) {
            getEiSeekbarListener().onProgressChanged(seekBar, item.getSeekbarSteppedProgress(), fromUser);
            if (getEiSeekbarListener().textViewForSeekbar(seekBar) != null) {
                getEiSeekbarListener().textViewForSeekbar(seekBar).setText(getEiSeekbarListener()
                        .textForSeekbarProgress(seekBar, item.getSeekbarSteppedProgress() + item.getMinSeekbarValue()));
            }
        }
    }

    /**
     * Updates the sticky section header, asks the listener for more items when
     * the end of the list is near and forwards the event to the scroll listener.
     */
    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        firstVisibleItemIndex = firstVisibleItem;

        if (listAdapterInterface.useStickySections()) {
            updateStickyHeader(view, firstVisibleItem, visibleItemCount);
        }

        if (listener != null) {
            // Example: with 20 rows, threshold 3, first visible 10 and 8 visible, 17 < 18, so more
            // items are requested. The request is repeated on every scroll event while this
            // condition holds.
            if ((totalItemCount - getNumberOfElementBeforeEnd() < (firstVisibleItem + visibleItemCount))) {
                if (!isPaginationOnErrorMode) {
                    listener.hasReachedEndOfList();
                }
            }
        }

        if (onScrollListener != null)
            // We have to call the original listener to forward handling
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // Only forwarded; the adapter keeps nothing from this event.
        if (onScrollListener != null)
            // We have to call the original listener to forward handling
            onScrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (getEiSeekbarListener() != null)
            getEiSeekbarListener().onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (getEiSeekbarListener() != null)
            getEiSeekbarListener().onStopTrackingTouch(seekBar);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Removes from the adapter's list directly, bypassing any filter, then refreshes.
     */
    public void removeItem(final EIListItem item) {
        synchronized (lock) {
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Makes the next onScroll treat the section at the top as new and refill the header.
     */
    public void resetStickySection() {
        this.curStickySection = -1;
    }

    /**
     * Leaves error mode and refreshes, so addPagingItems swaps the error row back to a loading row
     * and onScroll resumes requests. The message becomes empty, not null.
     */
    public void restorePagination() {
        isPaginationOnErrorMode = false;
        paginationErrorMessage = "";
        notifyDataSetChanged();
    }

    public void setDisableRecycle(boolean disableRecycle) {
        this.disableRecycle = disableRecycle;
    }

    public void setEiCheckboxListener(EICheckboxListener eiCheckboxListener) {
        this.eiCheckboxListener = eiCheckboxListener;
    }

    public void setEiSeekbarListener(EISeekbarListener eiSeekbarListener) {
        this.eiSeekbarListener = eiSeekbarListener;
    }

    /**
     * With a filter, the new list goes to the filter; otherwise it is adopted directly.
     */
    public void setItems(final ArrayList<EIListItem> items) {
        synchronized (lock) {
            if (this.filter == null) {
                setItemsAndIgnoreFilter(items);
            } else {
                this.filter.setItems(items);
            }
        }
    }

    /**
     * Appends a paging row to the caller's list and adopts that list itself, not a copy, so the
     * caller's list is modified. It then resets the sticky section, rebuilds the header on the UI
     * thread and refreshes, which rebuilds the paging row again.
     */
    public void setItemsAndIgnoreFilter(ArrayList<EIListItem> items) {
        synchronized (lock) {
            addPagingItems(items);
            this.items = items;
            this.curStickySection = -1;//We reinit it each time we set items.
            initStickySection();
            notifyDataSetChanged();
        }
    }

    public void setListener(final EIListListener listener) {
        this.listener = listener;
    }

    public void setNumberOfElementBeforeEnd(int numberOfElementBeforeEnd) {
        this.numberOfElementsBeforeEnd = numberOfElementBeforeEnd;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * Enters error mode: the refresh replaces the loading row with an error row, and onScroll
     * stops requesting more items until restorePagination is called.
     */
    public void setPaginationOnErrorMode(String errorMessage) {
        isPaginationOnErrorMode = true;
        paginationErrorMessage = errorMessage;
        notifyDataSetChanged();
    }

    /**
     * Only consulted when shouldCollapseBeforeExpand is true.
     */
    public void setUniqueExpandedItem(EIExpandableListItem heightItem) {
        uniqueExpandedItem = heightItem;
    }

    /**
     * False in this class, which keeps the collapse branch in getView inactive.
     */
    public boolean shouldCollapseBeforeExpand() {
        return false;
    }

    /**
     * Returns null. onProgressChanged calls these text callbacks only on the external seekbar
     * listener, never on this adapter.
     */
    @Override
    public String textForSeekbarProgress(SeekBar seekBar, int progress) {
        return null;
    }

    @Override
    public TextView textViewForSeekbar(SeekBar seekBar) {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per enum constant, matching the ordinals from getItemViewType.
        return EIListViewType.values().length;
    }

    public boolean hasFilter() {
        return filter != null;
    }

    @Override
    public boolean hasStableIds() {
        // getItemId returns 0 for every row, so ids cannot be stable.
        return false;
    }

    /**
     * Finds the nearest section at or above the first visible row and, if it differs from the
     * current one, refills the header with it. With no section above, the header is removed. It
     * then computes the header's vertical offset from the visible section rows.
     */
    private void updateStickyHeader(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        if(getItems().size()==0){
            return;
        }
        // Updating sticky header content
        int curSection = firstVisibleItem;

        // Walks back from the first visible row; for example, sections at 0 and 12 with first
        // visible 15 give 12.
        while (curSection >= 0 && !(getItems().get(curSection).getViewType().equals(EIListViewType.VIEW_TYPE_SECTION))) {
            curSection--;
        }

        if (curSection == -1 || curSection == curStickySection) {
            if (curSection == -1) {
                curStickySection = -1;
                listAdapterInterface.setStickyHeaderView(null);
            }
        } else {
            curStickySection = curSection;

            // A new header cell is built when none is held, when the interface has none, or when
            // the interface's header is of another class than the one held.
            if (stickyHeaderView == null || listAdapterInterface.getStickyHeaderView() == null ||
                    !listAdapterInterface.getStickyHeaderView().getClass().equals(stickyHeaderView.getClass())) {
                stickyHeaderView = (EITableCellView) getView(curSection, null, null);
            }

            stickyHeaderItem = ((EIListItem) getItem(curStickySection));
            stickyHeaderView.fillWithObject(stickyHeaderItem.getRepresentedObject());
            listAdapterInterface.setStickyHeaderView(stickyHeaderView);
        }
        if (stickyHeaderView != null && curSection != -1) {
            int translationY = 0;

            int i;
            // For each visible section row other than the sticky one whose top is within the
            // header height, the offset becomes height minus top, and the largest value wins; e.g.
            // header 60 and top 40 give 20. The sticky section's own row, while its bottom reaches
            // the header height, sets the offset to the full height.
            for (i = 0; i < view.getChildCount(); i++) {
                if (firstVisibleItem + i < getItems().size()) {
                    EIListItem objectRep = getItems().get(firstVisibleItem + i);

                    if (objectRep != null && objectRep.getViewType().equals(EIListViewType.VIEW_TYPE_SECTION)) {
                        if (objectRep != stickyHeaderItem) {
                            if (view.getChildAt(i).getTop() <= stickyHeaderView.getMeasuredHeight()) {
                                translationY = Math.max(translationY,
                                        stickyHeaderView.getMeasuredHeight() - view.getChildAt(i).getTop());
                            }
                            view.getChildAt(i).setVisibility(View.VISIBLE);
                        } else {
                            if (view.getChildAt(i).getBottom() >= stickyHeaderView.getMeasuredHeight()) {
                                translationY = stickyHeaderView.getMeasuredHeight();
                                view.getChildAt(i).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            // The offset stays 0 when no section row is near the header.
            listAdapterInterface.setStickyHeaderViewOffset(translationY);
        }
    }
}
