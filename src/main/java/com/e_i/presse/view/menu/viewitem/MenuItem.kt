/*
 * Menu row item that counts as unchanged when its menu, display type and display level all match
 * another MenuItem.
 */
package com.e_i.presse.view.menu.viewitem

import com.e_i.presse.businessmodel.menu.MenuBase

class MenuItem(
    val menu: MenuBase,
    displayType: MenuDisplayType,
    val displayLevel: MenuDisplayLevel
) : MenuItemBase(displayType) {

    override fun areContentsTheSame(item: MenuItemBase): Boolean {
        if (item is MenuItem) {
            // isFirstOfBlock is not compared when both sides are MenuItem.
            return menu == item.menu && displayType == item.displayType && displayLevel == item.displayLevel
        }

        return super.areContentsTheSame(item)
    }
}
