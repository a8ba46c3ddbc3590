/*
 * A collapsible folder row that copies key, title and tag information from a MenuFolder and
 * records whether it is folded.
 */
package com.e_i.presse.view.menu.viewitem

import com.e_i.presse.businessmodel.menu.MenuFolder

class MenuFolderFoldItem(menu: MenuFolder, displayType: MenuDisplayType, val folded: Boolean) : MenuItemBase(displayType) {

    val key = menu.key
    val title = menu.title
    val tagInformation = menu.tagInformation

    /**
     * Folding or unfolding alone makes the contents differ, since folded is compared.
     */
    override fun areContentsTheSame(item: MenuItemBase): Boolean {
        return if (item is MenuFolderFoldItem) {
            title == item.title && key == item.key && displayType == item.displayType && folded == item.folded
        } else {
            super.areContentsTheSame(item)
        }
    }
}
