/*
 * Base view item holding a display type and a mutable first-of-block flag, which alone decides the
 * default content comparison.
 */
package com.e_i.presse.view.menu.viewitem

open class MenuItemBase(
    val displayType: MenuDisplayType,
    var isFirstOfBlock: Boolean = false
) {

    open fun areContentsTheSame(item: MenuItemBase): Boolean {
        return isFirstOfBlock == item.isFirstOfBlock
    }
}
