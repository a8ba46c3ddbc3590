/*
 * Base for menu rows. It exposes the item view's context and a bind that paints the row
 * background: the alternate color for the ALT display type and the normal color for every other
 * type.
 */
package com.e_i.presse.view.menu.viewholder

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.view.menu.viewitem.MenuDisplayType
import com.e_i.presse.view.menu.viewitem.MenuItemBase

abstract class MenuBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val context: Context
        get() = itemView.context

    open fun bind(menu: MenuItemBase) {
        itemView.setBackgroundResource(
            when (menu.displayType) {
                MenuDisplayType.ALT -> R.color.background_alt
                else -> R.color.background
            }
        )
    }
}
