/*
 * Shows the customer-area rows in a RecyclerView through ListAdapter, which diffs each submitted
 * list with DIFF_CALLBACK. getItemViewType maps each item class to one of three view types, and
 * onCreateViewHolder inflates the holder for that type. onBindViewHolder fills the holder and
 * sends clicks back to the listener. The listener is held through a WeakReference, so once it has
 * been garbage-collected, clicks are ignored.
 */
package com.e_i.presse.view.profile;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.businessmodel.menu.WebMenu;

import java.lang.ref.WeakReference;

class CustomerAreaMenuAdapter extends ListAdapter<CustomerAreaFragmentViewModel.CustomerAreaItem, RecyclerView.ViewHolder> {

    /**
     * onCreateViewHolder treats any view type other than the first-level and separator values as a
     * second-level row.
     */
    private static final int FIRST_LEVEL_MENU_TYPE = 0;
    private static final int SECOND_LEVEL_MENU_TYPE = 1;
    private static final int SEPARATOR_TYPE = 2;

    private WeakReference<Listener> listenerWeakReference;

    public static final DiffUtil.ItemCallback<CustomerAreaFragmentViewModel.CustomerAreaItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<CustomerAreaFragmentViewModel.CustomerAreaItem>() {
        @Override
        public boolean areContentsTheSame(CustomerAreaFragmentViewModel.CustomerAreaItem oldItem, CustomerAreaFragmentViewModel.CustomerAreaItem newItem) {
            // Content equality is handed to the item classes, so a separator always matches
            // another separator, while a menu row is compared field by field.
            return oldItem.areContentTheSame(newItem);
        }

        @Override
        public boolean areItemsTheSame(CustomerAreaFragmentViewModel.CustomerAreaItem oldItem, CustomerAreaFragmentViewModel.CustomerAreaItem newItem) {
            // Any two items of the same class count as the same item, so DiffUtil matches rows by
            // type alone and relies on the content check to decide whether to rebind.
            return oldItem.getClass().equals(newItem.getClass());
        }
    };


    public CustomerAreaMenuAdapter(Listener listener) {
        super(DIFF_CALLBACK);
        listenerWeakReference = new WeakReference<>(listener);
    }

    @Override
    public int getItemViewType(int position) {
        CustomerAreaFragmentViewModel.CustomerAreaItem item = getItem(position);
        // The sub-item must be excluded here because CustomerAreaSubMenuItem extends
        // CustomerAreaMenuItem; without it, every sub-item would get the first-level type. Any
        // other item, such as a SeparatorItem, gets the separator type.
        if (item instanceof CustomerAreaFragmentViewModel.CustomerAreaMenuItem && !(item instanceof CustomerAreaFragmentViewModel.CustomerAreaSubMenuItem)) {
            return FIRST_LEVEL_MENU_TYPE;
        } else if (item instanceof CustomerAreaFragmentViewModel.CustomerAreaSubMenuItem) {
            return SECOND_LEVEL_MENU_TYPE;
        }

        return SEPARATOR_TYPE;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CustomerAreaFragmentViewModel.CustomerAreaItem item = getItem(position);
        // The holders have the same subclass relation as the items, since
        // CustomerAreaSubMenuViewHolder extends CustomerAreaMenuItemViewHolder. The casts depend
        // on the holder having been created for the view type that getItemViewType chose for this
        // position.
        if (holder instanceof CustomerAreaMenuItemViewHolder && !(holder instanceof CustomerAreaSubMenuViewHolder)) {
            CustomerAreaFragmentViewModel.CustomerAreaMenuItem firstLevelItem = (CustomerAreaFragmentViewModel.CustomerAreaMenuItem) item;
            final WebMenu firstLevelMenu = firstLevelItem.menu;
            ((CustomerAreaMenuItemViewHolder) holder).bind(firstLevelMenu);
            // The click listener is set again on each bind and captures this position's menu, so a
            // recycled row reports the menu it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listenerWeakReference.get() != null) {
                        listenerWeakReference.get().userHasClickedOnMenu(firstLevelMenu);
                    }
                }
            });
        } else if (holder instanceof CustomerAreaSubMenuViewHolder) {
            CustomerAreaFragmentViewModel.CustomerAreaMenuItem secondLevelItem = (CustomerAreaFragmentViewModel.CustomerAreaMenuItem) item;
            final WebMenu secondLevelMenu = secondLevelItem.menu;
            ((CustomerAreaSubMenuViewHolder) holder).bind(secondLevelMenu);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listenerWeakReference.get() != null) {
                        listenerWeakReference.get().userHasClickedOnMenu(secondLevelMenu);
                    }
                }
            });
        } else {
            ((CustomerAreaSeparatorViewHolder) holder).bind();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int itemType) {
        RecyclerView.ViewHolder viewHolder;
        switch (itemType) {
            case FIRST_LEVEL_MENU_TYPE:
                viewHolder = CustomerAreaMenuItemViewHolder.newInstance(viewGroup);
                break;
            case SEPARATOR_TYPE:
                viewHolder = CustomerAreaSeparatorViewHolder.newInstance(viewGroup);
                break;
            default:
                // Covers the second-level type and any value not listed above.
                viewHolder = CustomerAreaSubMenuViewHolder.newInstance(viewGroup);
        }

        return viewHolder;
    }


    public static interface Listener {
        void userHasClickedOnMenu(WebMenu menu);
    }
}
