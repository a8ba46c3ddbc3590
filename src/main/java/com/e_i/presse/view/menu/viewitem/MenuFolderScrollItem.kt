/*
 * A titled folder item whose entries are MenuItem values of the kind ScrollAdapter renders,
 * compared by title, display type and entries in order.
 */
package com.e_i.presse.view.menu.viewitem

internal class MenuFolderScrollItem(val title: String, val subMenus: List<MenuItem>, displayType: MenuDisplayType) : MenuItemBase(displayType) {

    override fun areContentsTheSame(item: MenuItemBase): Boolean {
        return if (item is MenuFolderScrollItem) {
            // Equal sizes keep the index loop in range; the first entry whose contents differ ends
            // the check with false.
            if (title == item.title && subMenus.size == item.subMenus.size && displayType == item.displayType) {
                for (i in subMenus.indices) {
                    if (!subMenus[i].areContentsTheSame(item.subMenus[i])) {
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
