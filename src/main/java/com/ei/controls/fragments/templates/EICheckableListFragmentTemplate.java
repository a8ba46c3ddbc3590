package com.ei.controls.fragments.templates;

import com.ei.adapters.EICheckableRecyclerViewAdapter;
import com.ei.adapters.EIRecyclerViewAdapter;
import com.ei.adapters.items.RecyclerItem;
import com.ei.views.recycler.EIRecyclerViewHolder;

import java.util.ArrayList;

/**
 * Defines a template for {@link EIRecyclerFragmentTemplate} that detail collections that can be in a selection mode.
 */
public abstract class EICheckableListFragmentTemplate extends EIRecyclerFragmentTemplate {

	/**
	 * Keeps the state of the selection mode
	 */
	private boolean selectionModeOn;

	/**
	 * toggles the selection mode visibility if necessary
	 */
	private void manageSelectionMode() {
		// The flag is set before each callback, so isInSelectionMode already returns the new state
		// inside it. When the mode is off and nothing is checked, no callback runs.
		if (!selectionModeOn && getCheckedItemsCount() > 0) {
			// when selection mode is off but we have to turn it on
			selectionModeOn = true;
			startSelectionMode();
		} else if (selectionModeOn && getCheckedItemsCount() == 0) {
			// when selection mode is on but we have to turn it off
			selectionModeOn = false;
			stopSelectionMode();
		} else if (selectionModeOn) {
			// should already have been on selection mode, keep selecting
			updateSelectionMode();
		}
	}

	/**
	 * Method called when selection mode was off and we want to turn it on.
	 * <p>
	 * You can erase this method if you do not use it.
	 */
	public void startSelectionMode() {
		// Does nothing by default
	}

	/**
	 * This method is called when there are items selected and a new set of item has been updated in the fragment.
	 * <p>
	 * You can erase this method if you do not use it.
	 */
	public void updateSelectionMode() {
		// Does nothing by default
	}

	/**
	 * Method called when selection mode was on and we want to turn it off.
	 */
	public void stopSelectionMode() {
		// Does nothing by default
	}

	/*
	 * Defining custom Adapters
	 */

	/**
	 * Returns the adapter in the correct adapter type
	 * 
	 * @return the custom adapter for this fragment
	 */
	private EICheckableRecyclerViewAdapter getCheckableRecyclerViewAdapter() {
		// Valid only while getRecyclerAdapter returns an EICheckableRecyclerViewAdapter. If a
		// subclass returns another adapter there, every checked items method fails on this cast.
		return (EICheckableRecyclerViewAdapter) getRecyclerAdapter();
	}

	/**
	 * Returns a {@link RecyclerView} adapter that can be used for checkable items
	 */
	@Override
	public EIRecyclerViewAdapter getRecyclerAdapter() {
		if (adapter == null) {
			adapter = new EICheckableRecyclerViewAdapter(this);
			// Set right after creation, before any observer is attached, because RecyclerView
			// rejects changing stable ids once observers exist.
			adapter.setHasStableIds(hasStableIds());
		}

		return adapter;
	}

	/**
	 * Toggles the clicked item, or all items for the all entry. Selection mode is then
	 * re-evaluated against the new checked count.
	 */
	@Override
	public void onItemClickInternal(Object owner, EIRecyclerViewHolder recyclerViewHolder, RecyclerItem item) {

		// -5800 is the view type of the "all" item
		if (item.getViewType() == -5800) {
			// if this is the all item, update the check all status
			getCheckableRecyclerViewAdapter().toggleAll(item);
		} else {
			getCheckableRecyclerViewAdapter().toggleSelection(item, recyclerViewHolder.getAdapterPosition());
		}

		// refreshing selection mode

		manageSelectionMode();
	}

	/**
	 * <b>Growing Adapter's size methods overriding</b> : manage the visibility of the Selection mode
	 */

	@Override
	public void addItem(RecyclerItem item) {
		// Changing the items can change the checked count, for example when the last checked item
		// is removed. Selection mode is therefore re-evaluated after each change.
		super.addItem(item);

		manageSelectionMode();
	}

	@Override
	public void addItems(ArrayList<RecyclerItem> items) {
		super.addItems(items);

		manageSelectionMode();
	}

	@Override
	public void removeItem(RecyclerItem item) {
		super.removeItem(item);

		manageSelectionMode();
	}

	@Override
	public void replaceItems(ArrayList<RecyclerItem> items) {
		super.replaceItems(items);

		manageSelectionMode();
	}

	@Override
	public void clearItems() {
		super.clearItems();

		manageSelectionMode();
	}

	/**
	 * Returns the items checked by the user
	 * 
	 * @return the {@link ArrayList} of all the items checked by the user
	 */
	public ArrayList<RecyclerItem> getCheckedItems() {
		return getCheckableRecyclerViewAdapter().getCheckedItems();
	}

	/**
	 * Returns the number of items checked by the user
	 * 
	 * @return the number of checked items
	 */
	public int getCheckedItemsCount() {
		return getCheckableRecyclerViewAdapter().getCheckedItemsCount();
	}

	/**
	 * Returns the list of items unchecked by the user
	 * 
	 * @return the {@link ArrayList} of all the items unchecked by the user
	 */
	public ArrayList<RecyclerItem> getUnCheckedItems() {
		return getCheckableRecyclerViewAdapter().getUnCheckedItems();
	}

	/**
	 * Returns whether this fragment is in selection mode
	 * 
	 * @return true if in selection mode
	 */
	public boolean isInSelectionMode() {
		return selectionModeOn;
	}
}
