/*
 * Header row for a menu block, built only through newInstance from its inflated layout. Binding
 * shows the title of a MenuBlockTitleItem and empties it for any other item, so a recycled row
 * keeps no old title. The base class then sets the background.
 */
package com.e_i.presse.view.menu.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.menu.viewitem.MenuBlockTitleItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase

class MenuBlockHeaderViewModel private constructor(itemView: View) :
    MenuBaseViewHolder(itemView) {

    companion object {
        fun newInstance(parent: ViewGroup): MenuBlockHeaderViewModel =
            MenuBlockHeaderViewModel(
                ViewUtils.inflateView(parent, R.layout.burger_menu_block_header_layout)
            )
    }

    private val titleView = itemView.findViewById<TextView>(R.id.title_textview)

    override fun bind(menu: MenuItemBase) {

        titleView.text = if (menu is MenuBlockTitleItem) {
            menu.title
        } else {
            ""
        }

        super.bind(menu)
    }
}
