/*
 * Provides an abstract list fragment that inflates a layout holding a ListView, binds it to a
 * lazily created EIListAdapter and turns row taps into subclass callbacks. Tapping a collapsible
 * item toggles it: opening inserts its children into the adapter list with staggered apparition
 * animators and slides the rows below down, while closing plays disparition animators on the
 * visible children, slides the rows below up and removes the children once an animation ends.
 * Expandable items on an EIExpandingListView are expanded or collapsed in place, with
 * lastExpandedItem tracking the open one. The fields collapsibleItemAnimating,
 * needRefreshAfterAnimation and belowItemFound are shared between the tap handler and the
 * animation listeners, so a new collapsible tap is ignored and removal runs at most once while an
 * animation is pending. onCreateMainView must run before onActivityCreated, because the latter
 * reads the ListView it creates.
 */
package com.ei.controls.fragments.templates;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.ei.R;
import com.ei.adapters.EIListAdapter;
import com.ei.adapters.EIListAdapterInterface;
import com.ei.adapters.filters.EIContainsFilter;
import com.ei.adapters.items.EICollapsibleListItem;
import com.ei.adapters.items.EIExpandableListItem;
import com.ei.adapters.items.EIListItem;
import com.ei.adapters.items.EIListViewType;
import com.ei.controls.common.EICommonInterface;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.controls.fragments.templates.listener.EICheckboxListener;
import com.ei.controls.fragments.templates.listener.EIListListener;
import com.ei.controls.fragments.templates.listener.EISeekbarListener;
import com.ei.tools.LayoutTools;
import com.ei.utils.Log;
import com.ei.views.EITableCellView;
import com.ei.widget.EIExpandingListView;
import com.ei.widget.EIListView;

import java.util.ArrayList;

/**
 * Subclasses must implement itemWasSelected; every other public method is a default that can be
 * overridden, and several only return null, false or fixed durations.
 */
public abstract class EIListFragmentTemplate extends EIFragment implements 
    EICommonInterface, EIFragmentCommonInterface, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, EIListAdapterInterface {
    
    /**
     * Created on demand by getListAdapter; listItemWasSelected and replaceItems read this field
     * directly, so they rely on the adapter having been created already.
     */
    protected EIListAdapter adapter;
    /**
     * Last expandable item expanded through onItemClick; its view is looked up so it can be
     * collapsed before another item expands.
     */
    EIExpandableListItem lastExpandedItem;
    private ListView listView;
    private View stickyHeaderView;
    private boolean dummyStickyHeader = true;

    protected View mainView = null;
    protected View errorView = null;

    /**
     * Largest gap between the last and first visible positions seen on a collapsible tap; it
     * limits how far down the list the addition animations are prepared. It stays 0 until the
     * first collapsible tap.
     */
    protected int maxDisplayedElement = 0;

    /**
     * Set by the deletion path and cleared by removeItemsAfterAnimation, so the items are removed
     * only once even though several animation listeners may call it.
     */
    private boolean needRefreshAfterAnimation = false;
    /**
     * True once a visible row below the deleted rows is being translated; removal is then left to
     * that row's listener instead of the disparition listener.
     */
    private boolean belowItemFound = false;
    /**
     * Set before an addition or deletion starts and cleared when an animation ends or is
     * cancelled, or when items are removed; while true, taps on collapsible items are ignored.
     */
    private boolean collapsibleItemAnimating = false;

    /**
     * Inserts the items of the given collapsible item right after it in the list and prepares
     * their apparition animations. The items located below the inserted ones, up to a screen's
     * length, get a translation animation bringing them into place.
     *
     * @param represented The items currently composing the list.
     * @param item        The collapsible item which contains the items to add.
     */
    private void animateListItemsAddition(final ArrayList<EIListItem> represented, final EICollapsibleListItem item) {
        // Insertions go into the copy updatedList, so the loop below can keep reading represented
        // unchanged.
        ArrayList<EIListItem> listToAdd = item.getItems();
        ArrayList<EIListItem> updatedList = new ArrayList<EIListItem>();
        updatedList.addAll(represented);
        int counter, immediate = 0;
        float totalHeight = 0.0f;
        boolean searchLimitReached = false;
        boolean searchFound = false;
        float translationHeight = 0.0f;

        // immediate counts the items visited so far, so once incremented it is the index just
        // after the current item. Example: a collapsible item at index 5 gives immediate 6, and
        // its children are inserted at 6.
        for (EIListItem i : represented) {

            // if we have arrived at a screen's length then we want to stop
            totalHeight += i.getHeight();
            // The height is added before this check, so the row that stops the walk is still
            // counted; the flag was set by an earlier iteration, either by the child loop or by
            // the below-row test.
            if (searchLimitReached) {
                break;
            }

            immediate++;
            // Matches by represented object using equals, not by item identity.
            if (i.getRepresentedObject() != null && i.getRepresentedObject().equals(item.getRepresentedObject())) {
                updatedList.addAll(immediate, listToAdd);

                // Optional animation for the collapsible row itself; the default implementation
                // returns null.
                ArrayList<ObjectAnimator> animatorList = getCollapsibleItemApparitionAnimation(i);
                if (animatorList != null) {
                    i.getAdditionAnimation().addAll(animatorList);
                }

                long additionDelay = 0;
                boolean subAnimated = false;
                for (EIListItem sub : listToAdd) {
                    // immediate does not change inside this loop, so counter is the same for every
                    // child: the offset of the first child from the first visible row. Example:
                    // first visible 3 and immediate 6 give counter 3; with maxDisplayedElement 8
                    // the children animate, with 3 none do.
                    counter = immediate - getListView().getFirstVisiblePosition();
                    if (counter >= maxDisplayedElement) {
                        searchLimitReached = true;
                        break;
                    }

                    if (!searchLimitReached) {
                        ArrayList<ObjectAnimator> subAnimatorList = getCollapsibleItemsApparitionAnimation(sub);
                        if (subAnimatorList != null) {
                            for (ObjectAnimator subAnimator : subAnimatorList) {
                                // Staggers the children: with the default 50 ms delay they start
                                // at +0, +50 and +100 ms, on top of each animator's own delay.
                                subAnimator.setStartDelay(subAnimator.getStartDelay() + additionDelay);
                                subAnimator.addListener(new Animator.AnimatorListener() {

                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Every child animator clears the guard, so the first one
                                        // to end or cancel unblocks further collapsible taps.
                                        collapsibleItemAnimating = false;
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                        collapsibleItemAnimating = false;
                                    }
                                });

                            }
                            // The animators are created without a target and are only stored on
                            // the item's addition animation list here.
                            sub.getAdditionAnimation().addAll(subAnimatorList);
                            subAnimated = true;
                            additionDelay += this.getCollapsibleItemsAnimationDelay();
                            // Sums the heights of the animated children only; the rows below use
                            // this total as their starting offset.
                            translationHeight += sub.getHeight();
                        }
                    }
                }

                // When no child was animated, no listener exists to clear the guard, and later
                // collapsible taps would otherwise stay ignored.
                if (!subAnimated) {
                    collapsibleItemAnimating = false;
                }
                searchFound = true;
            } else if (searchFound) {
                // Offset of this row below the inserted block from the first visible row.
                counter = immediate - getListView().getFirstVisiblePosition();

                // Keeps animating while the height walked is still under the list height or the
                // row lies within maxDisplayedElement of the top; the first row failing both sets
                // the limit, and the next iteration stops.
                if (totalHeight < getListView().getHeight() || counter < maxDisplayedElement) {
                    // move the items in place :
                    ObjectAnimator belowItemAnimation = ObjectAnimator.ofFloat(null, "translationY", -translationHeight,
                            0);
                    // The row starts shifted up by the inserted height and slides down to 0, so it
                    // appears to move from its old place. Example: two 48-pixel children give a
                    // start of -96.
                    i.getAdditionAnimation().add(belowItemAnimation);
                    belowItemAnimation.setStartDelay(0);
                    belowItemAnimation.setInterpolator(new DecelerateInterpolator());
                    belowItemAnimation.setDuration(this.getCollapsibleItemsListExpansionDuration());
                    belowItemAnimation.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The animator is removed from the item once it ends or is cancelled,
                            // so it is not kept on the item afterwards.
                            i.getAdditionAnimation().remove(belowItemAnimation);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            i.getAdditionAnimation().remove(belowItemAnimation);
                        }
                    });

                } else {
                    searchLimitReached = true;
                }
            }
        }

        // The adapter receives the expanded list only after every animator has been attached to
        // its item.
        replaceItems(updatedList);
    }

    /**
     * Animate the deletion of listed model objects from a list.
     * The visible items being deleted play their disparition animation.
     * Visible items located below the deleted collection are translated upwards, so that
     * no empty space is left where the deleted items were.
     * The items are removed from the list once the animations are over.
     *
     * @param representedCollection The collection of objects to delete from the "total" collection
     * @param total                 All the represented objects composing the full list.
     */
    private void animateListItemsDeletion(final ArrayList<EIListItem> representedCollection,
            final ArrayList<EIListItem> total) {
        // Same list as representedCollection; the listeners of the rows below use it for the
        // removal.
        final ArrayList<EIListItem> crossCollection = representedCollection;
        int counter = 0;
        int translationHeight = 0;

        // Only rows on screen are examined; firstVisible converts adapter positions into child
        // indices.
        int firstVisible = getListView().getFirstVisiblePosition();
        int lastVisible = getListView().getLastVisiblePosition();

        belowItemFound = false;
        boolean deleted = false;

        // counter is an adapter position; counter - firstVisible is the matching child of the
        // ListView.
        for (counter = firstVisible; counter <= lastVisible; counter++) {
            boolean shouldTranslate = true;
            for (final EIListItem i : representedCollection) {
                if (getListAdapter().getItem(counter).equals(i)) {
                    needRefreshAfterAnimation = true;

                    final AnimatorSet set = new AnimatorSet();
                    final View currentView = getListView().getChildAt(counter - firstVisible);
                    // The heights of the deleted rows found so far add up, so each row below moves
                    // by the total of the deleted rows above it. Example: two deleted 60-pixel
                    // rows make the next row move by -120.
                    translationHeight += currentView.getHeight();
                    shouldTranslate = false;
                    deleted = true;

                    ArrayList<Animator> animatorList = new ArrayList<Animator>();
                    ArrayList<ObjectAnimator> currentItemAnimatorList = getCollapsibleItemsDisparitionAnimation(i);
                    if (currentItemAnimatorList != null) {
                        for (ObjectAnimator animator : currentItemAnimatorList) {
                            // The targetless disparition animators are bound to this row's view
                            // before being played together.
                            animator.setTarget(currentView);
                            animatorList.add(animator);
                        }
                    }

                    set.playTogether(animatorList);
                    set.start();
                    set.setInterpolator(new DecelerateInterpolator());
                    set.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            // Reversing each animator with zero duration snaps alpha and scaleY
                            // back to their start values at once, so the view is not left faded or
                            // flattened.
                            for (Animator animator : set.getChildAnimations()) {
                                Animator an = animator;
                                ObjectAnimator anim = (ObjectAnimator) an;
                                anim.setDuration(0);
                                anim.setStartDelay(0);
                                anim.reverse();
                            }
                            // belowItemFound is read when the animation finishes, after the loop
                            // has run to the end; if some row below was translated, that row's
                            // listener does the removal.
                            if (!belowItemFound) {
                                removeItemsAfterAnimation(representedCollection, total);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            for (Animator animator : set.getChildAnimations()) {
                                Animator an = animator;
                                ObjectAnimator anim = (ObjectAnimator) an;
                                anim.setDuration(0);
                                anim.setStartDelay(0);
                                anim.reverse();
                            }

                            if (!belowItemFound) {
                                removeItemsAfterAnimation(representedCollection, total);
                            }
                        }
                    });
                }
            }

            // Matches a visible row that is not being deleted and follows at least one deleted
            // row.
            if (deleted && shouldTranslate) {
                belowItemFound = true;
                final AnimatorSet belowSet = new AnimatorSet();
                // Moves the row up by the height of the deleted rows above it, closing the gap.
                ObjectAnimator belowAnimator = ObjectAnimator.ofFloat(
                        getListView().getChildAt(counter - firstVisible), "translationY", 0.0f, -translationHeight);

                belowSet.playTogether(belowAnimator);
                // Starts after getCollapsibleItemsAnimationDelay and lasts
                // getCollapsibleItemsListExpansionDuration.
                belowSet.setStartDelay(this.getCollapsibleItemsAnimationDelay());
                belowSet.setInterpolator(new DecelerateInterpolator());
                belowSet.setDuration(this.getCollapsibleItemsListExpansionDuration()).start();

                belowSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Several rows below may each call this, but needRefreshAfterAnimation
                        // lets only the first one remove the items; the translation is then reset
                        // instantly with a zero-duration reverse.
                        removeItemsAfterAnimation(crossCollection, total);

                        for (Animator animator : belowSet.getChildAnimations()) {
                            Animator an = animator;
                            ObjectAnimator anim = (ObjectAnimator) an;
                            anim.setDuration(0);
                            anim.reverse();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        removeItemsAfterAnimation(crossCollection, total);

                        for (Animator animator : belowSet.getChildAnimations()) {
                            Animator an = animator;
                            ObjectAnimator anim = (ObjectAnimator) an;
                            anim.setDuration(0);
                            anim.reverse();
                        }
                    }
                });
            }
        }

        // No visible item was animated: remove the items right away
        if (!deleted) {
            // Raises the flag so that removeItemsAfterAnimation accepts the call.
            needRefreshAfterAnimation = true;
            removeItemsAfterAnimation(representedCollection, total);
        }
    }

    /**
     * Scans only the child views currently attached to the list, so an item whose row is off
     * screen gives null, as does a null object.
     */
    private View findViewByRepresentedObject(AdapterView<?> parent, Object representedObject) {
        if (representedObject == null)
            return null;

        for (int i = 0; i < parent.getChildCount(); i++) {
            View currentView = parent.getChildAt(i);
            if (currentView instanceof EITableCellView) {
                EITableCellView cell = (EITableCellView) currentView;
                if (representedObject.equals(cell.getCurrentObject()))
                    return currentView;
            }
        }
        return null;
    }

    /**
     * Delete the Items provided (which is supposed to be a subset of currentItems) from the
     * currentItems. The needRefreshAfterAnimation is set to false (default state).
     * 
     * @param itemsToRemove The items to remove
     * @param currentItems  The items currently composing the list
     */
    private void removeItemsAfterAnimation(final ArrayList<EIListItem> itemsToRemove,
            final ArrayList<EIListItem> currentItems) {
        // Only the first call after a deletion starts acts; it also clears
        // collapsibleItemAnimating.
        if (needRefreshAfterAnimation) {
            needRefreshAfterAnimation = false;
            // Changes the given list in place before handing it to replaceItems.
            currentItems.removeAll(itemsToRemove);
            replaceItems(currentItems);
            collapsibleItemAnimating = false;
        }
    }

    /**
     * Forwards to the adapter, then passes its items to onItemsSet; any exception is logged and
     * swallowed, and the hook is then skipped.
     */
    public void addItem(EIListItem item) {
        try {
            getListAdapter().addItem(item);
            onItemsSet(getListAdapter().getItems());
        } catch (Exception e) {
            Log.e("Unable to add items.");
        }
    }

    /**
     * Same pattern as addItem, for several items at once.
     */
    public void addItems(ArrayList<? extends EIListItem> items) {
        try {
            getListAdapter().addItems(items);
            onItemsSet(getListAdapter().getItems());
        } catch (Exception e) {
            Log.e("Unable to add items.");
        }
    }

    /**
     * Same pattern as addItem: clears the adapter, then calls onItemsSet with what is left.
     */
    public void clearItems() {
        try {
            getListAdapter().clearItems();
            onItemsSet(getListAdapter().getItems());
        } catch (Exception e) {
            Log.e("Unable to add items.");
        }

    }

    /**
     * Null means the collapsible row itself plays no animation when opened; override to return
     * animators for it.
     */
    public ArrayList<ObjectAnimator> getCollapsibleItemApparitionAnimation(EIListItem item) {
        return null;
    }

    /**
     * A new list is built on each call, so each child gets its own animators: alpha from 0.5 to 1
     * and scaleY from 0 to 1, each over 200 ms, with no target.
     */
    public ArrayList<ObjectAnimator> getCollapsibleItemsApparitionAnimation(EIListItem item) {
        ArrayList<ObjectAnimator> animatorList = new ArrayList<ObjectAnimator>();
        animatorList.add(ObjectAnimator.ofFloat(null, "alpha", 0.5f, 0.75f, 1.0f).setDuration(200));
        animatorList.add(ObjectAnimator.ofFloat(null, "scaleY", 0.0f, .25f, .75f, 1.0f).setDuration(200));
        return animatorList;
    }

    /**
     * Mirror of the apparition animators: alpha from 1 to 0.5 and scaleY from 1 to 0 over 200 ms;
     * the deletion path targets them at each visible row.
     */
    public ArrayList<ObjectAnimator> getCollapsibleItemsDisparitionAnimation(EIListItem item) {
        ArrayList<ObjectAnimator> animatorList = new ArrayList<ObjectAnimator>();
        animatorList.add(ObjectAnimator.ofFloat(null, "alpha", 1.0f, 0.75f, 0.5f).setDuration(200));
        animatorList.add(ObjectAnimator.ofFloat(null, "scaleY", 1.0f, .75f, .25f, 0.0f).setDuration(200));
        return animatorList;
    }

    @Override
    public Drawable getDisclosureIcon() {
        return null;
    }

    public Drawable getBackgroundForStickySection() {
        return null;
    }

    @Override
    public boolean useStickySections() {
        return false;
    }

    public long getCollapsibleDeletionTranslationDelay() {
        return 200;
    }

    /**
     * Duration of the vertical slide of the rows below, used by both the addition and the deletion
     * animations.
     */
    public long getCollapsibleItemsListExpansionDuration() {
        return 200;
    }

    /**
     * Used as the stagger between children on addition and as the start delay of the below-row
     * slide on deletion.
     */
    public long getCollapsibleItemsAnimationDelay() {
        return 50;
    }

    /**
     * Null keeps the list's own divider, because onCreateMainView only applies a non-null value.
     */
    public Drawable getDivider() {
        return null;
    }

    /*
     * ListView content
     */

    public View getEmptyView() {
        // Inflates a new view on each call with no parent; onActivityCreated attaches it to the
        // list's parent.
        return getActivity().getLayoutInflater().inflate(R.layout.lisa_progressbar, null);
    }

    @Override
    public Class<?> getFilterClass() {
        return EIContainsFilter.class;
    }

    /**
     * Read only when the adapter is first created; the default starts the list empty.
     */
    public ArrayList<? extends EIListItem> getItems() {
        return new ArrayList<EIListItem>();
    }

    public int getListLayout() {
        // The layout must hold a ListView with the id android.R.id.list, because onCreateMainView
        // casts the view it finds there.
        return R.layout.lisa_list_layout;
    }

    public ListView getListView() {
        // Null until onCreateMainView has run.
        return listView;
    }

    @Override
    public View getStickyHeaderView() {
        return stickyHeaderView;
    }

    public EIListAdapter getListAdapter() {
        // The first call builds the adapter from getItems and fires onItemsSet once with its
        // items.
        if (adapter == null) {
            adapter = new EIListAdapter(getItems(), this);
            onItemsSet(adapter.getItems());
        }
        return adapter;
    }

    /**
     * Receives the represented object of each tapped row that is not a header, a footer or an
     * expandable row handled by an EIExpandingListView.
     */
    public abstract void itemWasSelected(Object representedObject);

    public void itemWasLongClicked(Object representedObject) {
    }

    public void listItemWasLongClicked(EIListItem item) {
    }

    public void listItemWasSelected(EIListItem item) {
        // Tapping a loading-error row asks the adapter to restore pagination.
        if (item.getViewType() == EIListViewType.VIEW_TYPE_LOADING_ERROR) {
            adapter.restorePagination();
            adapter.hasReachedEndOfList();
        }
        if (item instanceof EICollapsibleListItem && !collapsibleItemAnimating) {
            int firstVisible = getListView().getFirstVisiblePosition();
            int lastVisible = getListView().getLastVisiblePosition();
            // The value only grows. Example: first visible 10 and last visible 18 raise it to 8 if
            // it was lower.
            maxDisplayedElement = Math.max(maxDisplayedElement ,lastVisible - firstVisible);
            
            EICollapsibleListItem collapsible = (EICollapsibleListItem) item;
            // The state is flipped first, so a now-collapsed item removes its children and a
            // now-open one inserts them.
            collapsible.setCollapsed(!collapsible.isCollapsed());
            ArrayList<EIListItem> allItems = getListAdapter().getItems();
            if (collapsible.isCollapsed()){
                // Set before the animation starts so that further collapsible taps wait for it.
                collapsibleItemAnimating = true;
                animateListItemsDeletion(collapsible.getItems(), allItems);
            }
            else{                
                collapsibleItemAnimating = true;
                animateListItemsAddition(allItems, collapsible);                
            }
        }
    }    

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Needs the fragment view and the list from onCreateMainView, which run earlier in the
        // lifecycle.
        stickyHeaderView = getView().findViewById(R.id.header_v);
        if (getListView() instanceof EIListView) {
            ((EIListView) getListView()).setFragment(this);
        }
        getListView().setOnItemClickListener(this);
        getListView().setOnItemLongClickListener(this);
        // The adapter is the list's scroll listener; setOnScrollListener forwards other listeners
        // to it rather than replacing it.
        getListView().setOnScrollListener(getListAdapter());

        View empty = getEmptyView();
        if (empty != null) {
            getListView().setEmptyView(empty);
            // addView throws when the empty view already has a parent; that case is logged and
            // skipped.
            try {
                ((ViewGroup) getListView().getParent()).addView(empty);
            } catch (Exception e) {
                Log.v("Child list emptyView already has a parent, no need to add it manually.");
            }
        }

        // The parent is called only after the list has been wired.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is restored before the options menu is requested.
        restoreInstanceState(savedInstanceState);
        setHasOptionsMenu(willContributeToActionBar());
    }

    /*
     * MAIN VIEW
     */

    @Override
    public View onCreateMainView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching to the container; the ListView is found by the platform list
        // id.
        View view = inflater.inflate(getListLayout(), container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        // Subclass hooks run just before and just after the adapter is attached.
        onAdapterWillBeSet();
        listView.setAdapter(getListAdapter());
        onAdapterSet();

        // Fast scrolling is turned on only when the adapter implements SectionIndexer.
        if (getListAdapter() instanceof SectionIndexer) {
            listView.setFastScrollEnabled(true);
        }

        if (getDivider() != null) {
            getListView().setDivider(getDivider());
        }
        return view;
    }

    /*
     * Item click
     */

    public void notifyDataSetChanged() {
        getListAdapter().notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // -2 is the view type of headers and footers
        if (parent.getAdapter().getItemViewType(position) == -2) {
            onHeaderOrFooterClick(parent, view, position);
        } else {
            // The cast assumes that every row other than a header or footer holds an EIListItem.
            EIListItem item = (EIListItem) parent.getItemAtPosition(position);
            if (item == null) {
                Log.e("onItemClick(position:" + position + ") : item null");
            } else {
                // Expand and collapse happen in place only on an EIExpandingListView; anywhere
                // else an expandable item goes through the selection callbacks.
                if (item instanceof EIExpandableListItem && listView instanceof EIExpandingListView) {
                    EIExpandableListItem expandableItem = (EIExpandableListItem) item;
                    if (!expandableItem.isExpanded()) {
                        // We need to launch an expand animation
                        View lastExpandedView = findViewByRepresentedObject(parent, lastExpandedItem != null ? lastExpandedItem.getRepresentedObject() : null);
                        
                        // The previous row is collapsed first only if the adapter asks for it and
                        // that row is on screen and still expanded; collapseView receives both the
                        // old and the new view.
                        if (getListAdapter().shouldCollapseBeforeExpand() && lastExpandedView != null && lastExpandedView.isShown() && lastExpandedItem.isExpanded()) {
                            EIExpandableListItem lastItem = expandableItem;
                            lastExpandedItem = lastItem;
                            getListAdapter().setUniqueExpandedItem(expandableItem);
                            
                            ((EIExpandingListView) listView).collapseView(lastExpandedView, view);
                            
                        } else {   
                            // Otherwise the adapter records this item as the only expanded one and
                            // its view is expanded directly.
                            lastExpandedItem = expandableItem;
                            getListAdapter().setUniqueExpandedItem(expandableItem);
                            ((EIExpandingListView) listView).expandView(view);
                        }
                    } else {
                        // We need to launch a collapse animation
                        if (lastExpandedItem == expandableItem) {
                            // Tracking is cleared only when the collapsed item is the one last
                            // expanded.
                            lastExpandedItem = null;
                            getListAdapter().setUniqueExpandedItem(null);
                        }
                        ((EIExpandingListView) listView).collapseView(view);
                    }
                } else {
                    // The object callback runs before the item callback, which may toggle a
                    // collapsible item.
                    itemWasSelected(item.getRepresentedObject());
                    listItemWasSelected(item);
                }
            }
        }
    }

    public void onHeaderOrFooterClick(AdapterView<?> parent, View view, int position) {

    }

    public void onHeaderOrFooterLongClick(AdapterView<?> parent, View view, int position) {

    }

    /*
     * Item longclick
     */

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // -2 is the view type of headers and footers
        if (parent.getAdapter().getItemViewType(position) == -2) {
            // Header and footer long clicks are always reported as consumed.
            onHeaderOrFooterLongClick(parent, view, position);
            return true;
        }
        EIListItem item = (EIListItem) parent.getItemAtPosition(position);
        if (item == null) {
            Log.e("onItemLongClick(position:" + position + ") : item null");
            // A row with no item leaves the event unconsumed.
            return false;
        }
        // Rows that are not long-clickable return false and trigger no callback.
        if (item.isLongClickable()) {
            itemWasLongClicked(item.getRepresentedObject());
            listItemWasLongClicked(item);
            return true;
        }

        return false;
    }

    /*
     * ON RESUME
     */

    @Override
    public void onResume() {
        // The sticky section is reset on each resume.
        super.onResume();
        // Reset the sticky section
        getListAdapter().resetStickySection();
    }

    public void removeItem(EIListItem item) {
        try {
            // Same pattern as addItem: forwards, then calls onItemsSet, or logs on failure.
            getListAdapter().removeItem(item);
            onItemsSet(getListAdapter().getItems());
        } catch (Exception e) {
            Log.e("Unable to remove items.");
        }
    }

    public void replaceItems(ArrayList<EIListItem> items) {
        // A null list clears the items and also resets the filter's items to an empty list.
        if (items != null) {
            try {
                getListAdapter().setItems(items);
                onItemsSet(getListAdapter().getItems());
            } catch (Exception e) {
                Log.e("Unable to replace items: " + e.getMessage());
            }
        } else {
            clearItems();
            adapter.getFilter().setItems(new ArrayList<EIListItem>());
        }
    }

    public void restorePagination() {
        // Redraws the list after the adapter's pagination state changes.
        getListAdapter().restorePagination();
        getListAdapter().notifyDataSetChanged();
    }

    public boolean setOnScrollListener(AbsListView.OnScrollListener listener) {
        // Forwards to the adapter, which is the list's own scroll listener, so it stays attached.
        if (getListAdapter() != null) {
            getListAdapter().setOnScrollListener(listener);
            return true;
        } else {
            return false;
        }
    }

    public void setPaginationOnErrorMode(String message) {
        // Puts the adapter in error mode with the message, then redraws the list.
        getListAdapter().setPaginationOnErrorMode(message);
        getListAdapter().notifyDataSetChanged();
    }

    @Override
    public void setStickyHeaderView(View view) {
        // The layout swap happens only for a different, non-null view while the fragment has a
        // view; only then does the field take the new view.
        if (getStickyHeaderView() != null && getStickyHeaderView() != view && view != null && getView() != null) {
            Log.w(" replacing view");
            LayoutTools.replaceView((ViewGroup) getView(), getStickyHeaderView(), view, getStickyHeaderView().getLayoutParams());
            this.stickyHeaderView = view;
        }

        if (getListView() instanceof EIListView) {
            EIListView listView = ((EIListView) getListView());
            // Measures the field, which holds the argument only after the swap above, and only
            // when the list does not already show it.
            if (view != null && listView.getStickyHeaderView() != stickyHeaderView && getEIActivity() != null) {
                Log.w(" calculating view");
                // Exact screen width with unspecified height gives the header its natural height;
                // it is laid out at that size and cached before the list uses it.
                int widthThreshold = View.MeasureSpec.makeMeasureSpec(LayoutTools.getScreenWidthInPixel(getEIResources()), View.MeasureSpec.EXACTLY);
                int heightThreshold = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                stickyHeaderView.measure(widthThreshold, heightThreshold);
                stickyHeaderView.layout(0, 0, stickyHeaderView.getMeasuredWidth(), stickyHeaderView.getMeasuredHeight());
                stickyHeaderView.setDrawingCacheEnabled(true);
                listView.setStickyHeaderView(stickyHeaderView);
            } else if (view == null) {
                // A null view removes the sticky header from the list.
                listView.setStickyHeaderView(null);
            }
        }
    }

    @Override
    public void setStickyHeaderViewOffset(int offset) {
        // Only an EIListView draws the sticky header, so the offset is ignored otherwise.
        if (getListView() instanceof EIListView) {
            ((EIListView) getListView()).setStickyHeaderBitmapTopOffset(offset);
        }
    }

    /**
     * Hook called just before the adapter is set on the list.
     */
    public void onAdapterWillBeSet() {

    }

    /**
     * Hook called just after the adapter is set on the list.
     */
    public void onAdapterSet() {

    }

    /**
     * Hook called with the adapter's items after each successful change made through this class.
     */
    public void onItemsSet(ArrayList<EIListItem> items) {

    }

    /**
     * The listener is kept on the adapter, which creates itself first if needed.
     */
    public void setEIListListener(EIListListener listener) {
        getListAdapter().setListener(listener);
    }
    
    /**
     * Kept on the adapter, like the list listener.
     */
    public void setEiCheckboxListener(EICheckboxListener listener) {
        getListAdapter().setEiCheckboxListener(listener);
    }
    
    /**
     * Kept on the adapter, like the list listener.
     */
    public void setEiSeekbarListener(EISeekbarListener listener) {
        getListAdapter().setEiSeekbarListener(listener);
    }
}
