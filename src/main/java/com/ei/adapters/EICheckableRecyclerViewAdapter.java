/*
 * Tracks which checkable rows of a recycler adapter are checked, and keeps an optional select-all
 * row in step with them. Each add, replace, remove or clear first updates the checkable and
 * checked lists, then calls the matching superclass method to change the shown items. After each
 * add or replace, init validates the checkable list and picks out the select-all row.
 * fillCheckedItems then either checks every row, when that row arrives checked, or records each
 * item's own state. The toggle methods flip Checkable state and refresh the view.
 */
package com.ei.adapters;

import android.widget.Checkable;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;

import java.util.ArrayList;

public class EICheckableRecyclerViewAdapter extends EIRecyclerViewAdapter
{
    /**
     * The select-all row found by init, or null when there is none. It is reset by clearItems and
     * replaceItems, and by removing an item with the select-all view type.
     */
    private RecyclerItem checkAllItem;
    /**
     * getCheckedItems returns this list itself, so callers see later changes to it.
     */
    private ArrayList<RecyclerItem> checkedItems = new ArrayList<>();
    /**
     * Every Checkable item the adapter holds, the select-all row included.
     */
    private ArrayList<RecyclerItem> checkableItems = new ArrayList<>();

// ================================================
// LIFE CYCLE
// ================================================

    public EICheckableRecyclerViewAdapter(EIRecyclerAdapterListener recyclerAdapterListener)
    {
        super(recyclerAdapterListener);
    }

// ================================================
// PRIVATE METHODS
// ================================================

    private void fillCheckedItems(ArrayList<RecyclerItem> items)
    {
        // A select-all row that is already checked overrides the items' own states: every row is
        // checked and checkedItems is rebuilt.
        if (shouldCheckAllItems())
        {
            setCheckedAllItems(true);
        }
        else
        {
            for (RecyclerItem item : items)
            {
                updateCheckedItems(item);
            }
            // Otherwise the select-all row becomes checked only if every other row is now checked.
            handleCheckAllItemState(true);
        }
    }

    private void handleCheckAllItemState(boolean checked)
    {
        if (hasCheckAllItem())
        {
            // the select-all item is itself checkable but never counted as checked
            Checkable checkAll = (Checkable) checkAllItem;
            // The +1 accounts for the select-all row inside checkableItems. With three rows plus
            // select-all, the box is checked only when three rows are checked. Passing false
            // always unchecks it.
            checkAll.setChecked(checked && checkableItems.size() == getCheckedItemsCount() + 1);
        }
    }

    private void init()
    {
        // Each call rescans the whole list, so a select-all row chosen earlier stays chosen and
        // any later one is rejected.
        for (RecyclerItem item : checkableItems)
        {
            // -5800 is the view type of the select-all item
            if (item.getViewType() == -5800 && checkAllItem == null)
            {
                checkAllItem = item;
            } else if (item.getViewType() == -5800 && item != checkAllItem)
            {
                throw new IllegalArgumentException("The list can contain only one item with viewType VIEW_TYPE_SELECT_ALL.");
            }

            // The casts to Checkable in the other methods rely on this check.
            if (!(item instanceof Checkable))
            {
                throw new IllegalArgumentException("RecyclerItems in your checkable list need to implement Checkable.");
            }
        }
    }

    private boolean shouldCheckAllItems()
    {
        if (!hasCheckAllItem())
        {
            return false;
        }

        return ((Checkable) checkAllItem).isChecked();
    }

    private void updateCheckedItems(RecyclerItem item)
    {
        Checkable checkable = (Checkable) item;

        // Mirrors the item's current state: a checked item is appended, an unchecked one is
        // removed.
        if (checkable.isChecked())
        {
            checkedItems.add(item);
        }
        else
        {
            checkedItems.remove(item);
        }
    }

// ================================================
// PUBLIC METHODS
// ================================================

    @Override
    public void addItem(RecyclerItem recyclerItem)
    {
        if (recyclerItem instanceof Checkable)
        {
           checkableItems.add(recyclerItem);
           // init runs first so that a newly added select-all row is already known and is kept out
           // of checkedItems.
           init();
           if (recyclerItem != checkAllItem)
           {
              updateCheckedItems(recyclerItem);
           }
        }

        super.addItem(recyclerItem);
    }

    @Override
    public void addItems(ArrayList<RecyclerItem> recyclerItemList)
    {
        ArrayList<RecyclerItem> checkableList = new ArrayList<>();
        for (RecyclerItem item : recyclerItemList)
        {
            if (item instanceof Checkable)
            {
                checkableList.add(item);
            }
        }

        // init validates the combined list, but only the new checkable items are passed to
        // fillCheckedItems.
        checkableItems.addAll(checkableList);
        init();
        fillCheckedItems(checkableList);
        super.addItems(recyclerItemList);
    }

    @Override
    public void clearItems()
    {
        checkableItems.clear();
        checkedItems.clear();
        checkAllItem = null;
        super.clearItems();
    }

    public ArrayList<RecyclerItem> getUnCheckedItems()
    {
        ArrayList<RecyclerItem> unCheckedItemList = new ArrayList<>();
        for (RecyclerItem item : checkableItems)
        {
            // The select-all row is skipped, since it is not a real selection.
            if (item != checkAllItem && !checkedItems.contains(item))
            {
                unCheckedItemList.add(item);
            }
        }

        return unCheckedItemList;
    }

    @Override
    public void removeItem(RecyclerItem recyclerItem)
    {
        if (recyclerItem instanceof Checkable)
        {
            checkableItems.remove(recyclerItem);
            checkedItems.remove(recyclerItem);
        }

        // This check runs for every item, Checkable or not.
        if (recyclerItem.getViewType() == -5800)
        {
            checkAllItem = null;
        }

        super.removeItem(recyclerItem);
    }

    @Override
    public void replaceItems(ArrayList<RecyclerItem> recyclerItemList, boolean checkUniqueness)
    {
        // New lists are created rather than cleared, so a list returned earlier by getCheckedItems
        // keeps its old contents.
        checkedItems = new ArrayList<>();
        checkableItems = new ArrayList<>();
        checkAllItem = null;

        for (RecyclerItem item : recyclerItemList)
        {
            if (item instanceof Checkable)
            {
                checkableItems.add(item);
            }
        }

        init();
        fillCheckedItems(checkableItems);
        super.replaceItems(recyclerItemList, checkUniqueness);
    }

    public void setCheckedAllItems(boolean checked)
    {
        checkedItems.clear();

        for (RecyclerItem item : checkableItems)
        {
            Checkable checkable = (Checkable) item;
            checkable.setChecked(checked);

            // Every checkable item, the select-all row included, takes the new state, but only
            // ordinary rows are recorded. Unchecking therefore leaves checkedItems empty.
            if (checked && item.getViewType() != -5800)
            {
                checkedItems.add(item);
            }
        }

        notifyDataSetChanged();
    }

    public void toggleAll(RecyclerItem item)
    {
        Checkable checkable = (Checkable) item;

        checkable.toggle();
        // The toggled state of the passed item, normally the select-all row, becomes the state of
        // every row.
        setCheckedAllItems(checkable.isChecked());
    }

    public void toggleSelection(RecyclerItem recyclerItem, int position)
    {
        Checkable checkable = (Checkable) recyclerItem;
        checkable.toggle();
        updateCheckedItems(recyclerItem);

        // With a select-all row present, its box may change too, so the whole list is redrawn.
        // Without one, only the toggled position is refreshed. Unchecking any row passes false,
        // which unchecks the select-all box.
        if (hasCheckAllItem())
        {
            handleCheckAllItemState(checkable.isChecked());
            notifyDataSetChanged();
        }
        else
        {
            notifyItemChanged(position);
        }
    }

// ================================================
// HELPER
// ================================================

    private boolean hasCheckAllItem()
    {
        return checkAllItem != null;
    }

// ================================================
// GETTER
// ================================================

    public ArrayList<RecyclerItem> getCheckedItems()
    {
        return checkedItems;
    }

    public int getCheckedItemsCount()
    {
        return checkedItems.size();
    }
}
