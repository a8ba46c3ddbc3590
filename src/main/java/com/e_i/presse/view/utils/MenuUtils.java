package com.e_i.presse.view.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.e_i.presse.businessmodel.menu.MenuBase;
import com.e_i.presse.view.menu.viewitem.MenuItemBase;

/**
 * Utils class for menu information.
 */
public class MenuUtils {

    //region PUBLIC METHODS

    /**
     * Get the title of a menu item.
     * @param menu The menu object.
     * @return Return the title of the menu item.
     */
    public static String getMenuTitle(final MenuBase menu) {
        // A null menu gives "". Otherwise getTitle() is returned unchanged.
        return (menu != null)? menu.getTitle() : "";
    }

    //endregion


    //region DIFF_UTILS

    public static final DiffUtil.ItemCallback<MenuItemBase> DIFF_CALLBACK = new DiffUtil.ItemCallback<MenuItemBase>() {

        @Override
        public boolean areItemsTheSame(@NonNull final MenuItemBase oldItem, @NonNull final MenuItemBase newItem) {
            // Identity is the runtime class only. Two items of the same class count as the same
            // entry, so a change within a class is reported as an update through
            // areContentsTheSame, never as a remove plus insert.
            return oldItem.getClass() == newItem.getClass();
        }

        @Override
        public boolean areContentsTheSame(@NonNull final MenuItemBase oldItem, @NonNull final MenuItemBase newItem) {

            // Called only for pairs that passed areItemsTheSame, so both items have the same
            // class.
            return oldItem.areContentsTheSame(newItem);
        }
    };

    //endregion
}
