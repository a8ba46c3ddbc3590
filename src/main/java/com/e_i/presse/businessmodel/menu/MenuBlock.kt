/*
 * Groups menus under an optional block title and a display type.
 */
package com.e_i.presse.businessmodel.menu

class MenuBlock {
    val title: String?
    val menus: List<MenuBase>
    val key: String
    val displayType: BlockDisplayType

    constructor(
        menus: List<MenuBase>, displayType: BlockDisplayType,
        key: String, title: String?
    ) {
        this.menus = menus
        this.key = key
        this.displayType = displayType
        this.title = title

        // Pushes the block title, possibly null, into each menu's tag information, and folders
        // pass it on to their own children.
        menus.forEach {
            it.setTagInformationParentBlockName(this.title)
        }
    }
}
