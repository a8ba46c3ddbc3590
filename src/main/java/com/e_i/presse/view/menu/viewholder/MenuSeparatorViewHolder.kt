/*
 * Draws the divider between menu blocks by switching between two separator views in one inflated
 * layout, according to the item's display type.
 */
package com.e_i.presse.view.menu.viewholder

import android.view.View
import android.view.ViewGroup

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.menu.viewitem.MenuBlockSeparatorItem
import com.e_i.presse.view.menu.viewitem.MenuDisplayType
import com.e_i.presse.view.menu.viewitem.MenuItemBase

internal class MenuSeparatorViewHolder private constructor(itemView: View) : MenuBaseViewHolder(itemView) {
    private val regularSeparator = itemView.findViewById<View>(R.id.regular_separator)
    private val alternateSeparator = itemView.findViewById<View>(R.id.alternate_separator)

    /**
     * Items that are not a MenuBlockSeparatorItem leave both views as they were.
     */
    override fun bind(menu: MenuItemBase) {
        if (menu is MenuBlockSeparatorItem) {
            // Exactly one separator ends up visible: ALT shows the alternate one and any other
            // type shows the regular one, so a recycled holder never shows both or neither.
            regularSeparator.visibility = if (menu.displayType == MenuDisplayType.ALT) View.GONE else View.VISIBLE
            alternateSeparator.visibility = if (menu.displayType == MenuDisplayType.ALT) View.VISIBLE else View.GONE
        }
    }

    companion object {
        fun newInstance(parent: ViewGroup): MenuSeparatorViewHolder {
            return MenuSeparatorViewHolder(
                ViewUtils.inflateView(parent, R.layout.burger_menu_separator_layout)
            )
        }
    }
}
