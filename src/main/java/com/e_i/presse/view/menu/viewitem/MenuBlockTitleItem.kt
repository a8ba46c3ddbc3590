/*
 * A block heading item; two headings have the same contents when title and display type match, and
 * other item types fall back to the base check.
 */
package com.e_i.presse.view.menu.viewitem

internal class MenuBlockTitleItem(val title: String, displayType: MenuDisplayType) : MenuItemBase(displayType) {

    override fun areContentsTheSame(item: MenuItemBase): Boolean {
        return if (item is MenuBlockTitleItem) {
            title == item.title && displayType == item.displayType
        } else {
            super.areContentsTheSame(item)
        }
    }
}
