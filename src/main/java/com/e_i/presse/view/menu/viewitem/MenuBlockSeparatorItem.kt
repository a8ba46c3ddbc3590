/*
 * Marks a divider between menu blocks and carries only its display type.
 */
package com.e_i.presse.view.menu.viewitem

internal class MenuBlockSeparatorItem(displayType: MenuDisplayType) : MenuItemBase(displayType)
