/*
 * Groups edition entries under a title into one menu item that can be compared for list diffing.
 */
package com.e_i.presse.view.menu.viewitem

internal class MenuEditionsFolderItem(val title: String, val editions: List<MenuEditionItem>, displayType: MenuDisplayType) : MenuItemBase(displayType) {

    override fun areContentsTheSame(item: MenuItemBase): Boolean {
        return if (item is MenuEditionsFolderItem) {
            // Title, size, list equality and display type must all hold before each pair at the
            // same index is compared field by field; the first mismatch returns false.
            if (title == item.title && editions.size == item.editions.size && editions == item.editions && displayType == item.displayType) {
                for (i in editions.indices) {
                    if (!editions[i].areContentsTheSame(item.editions[i])) {
                        return false
                    }
                }
                true
            } else {
                false
            }
        } else {
            super.areContentsTheSame(item)
        }
    }
}
