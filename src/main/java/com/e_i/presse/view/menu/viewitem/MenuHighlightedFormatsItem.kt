/*
 * An item carrying only a display type, whose content check returns true for any other item.
 */
package com.e_i.presse.view.menu.viewitem

internal class MenuHighlightedFormatsItem(displayType: MenuDisplayType) : MenuItemBase(displayType) {

    override fun areContentsTheSame(item: MenuItemBase): Boolean {
        return true;
    }
}
