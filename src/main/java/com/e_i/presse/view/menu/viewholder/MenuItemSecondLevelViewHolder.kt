/*
 * Shows one second-level burger menu entry as a title row and reports taps to a listener. The
 * factory inflates the layout; bind sets the title and an external-link icon from a MenuItem, then
 * hands on to the base holder.
 */
package com.e_i.presse.view.menu.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.e_i.presse.R
import com.e_i.presse.businessmodel.menu.MenuExternal
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.menu.viewitem.MenuItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase

import java.lang.ref.WeakReference

internal class MenuItemSecondLevelViewHolder private constructor(itemView: View, listener: Listener) : MenuBaseViewHolder(itemView) {

    /**
     * Held weakly, so the holder never keeps the listener alive; once the listener is collected,
     * taps do nothing.
     */
    private val listenerReference = WeakReference(listener)
    private val titleView = itemView.findViewById<TextView>(R.id.title_textview)

    init {
        itemView.setOnClickListener {
            listenerReference.get()?.userHasClickedOnItem(adapterPosition)
        }
    }

    override fun bind(menu: MenuItemBase) {
        if(menu is MenuItem) {
            titleView.text = menu.menu.title
            // Resource id 0 clears the end drawable, so a recycled row drops a stale icon for
            // entries that are not external.
            val externalLinkDrawable = if(menu.menu is MenuExternal) R.drawable.ic_external_link else 0
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, externalLinkDrawable, 0)
        }
        super.bind(menu)
    }

    internal interface Listener {
        fun userHasClickedOnItem(position: Int)
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener): MenuItemSecondLevelViewHolder {
            return MenuItemSecondLevelViewHolder(
                ViewUtils.inflateView(parent, R.layout.burger_menu_item_second_level_layout),
                listener
            )
        }
    }

}
