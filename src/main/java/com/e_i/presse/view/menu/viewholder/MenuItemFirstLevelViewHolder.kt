/*
 * Renders a first-level menu entry as a title with a trailing icon and a separator, and reports
 * taps by list position to a weakly held Listener.
 */
package com.e_i.presse.view.menu.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.e_i.presse.R
import com.e_i.presse.businessmodel.menu.MenuExternal
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.menu.viewitem.MenuDisplayType
import com.e_i.presse.view.menu.viewitem.MenuItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase

import java.lang.ref.WeakReference

class MenuItemFirstLevelViewHolder private constructor(
    itemView: View,
    listener: Listener
) : MenuBaseViewHolder(itemView) {

    interface Listener {
        fun userHasClickedOnItem(position: Int)
    }

    private val listenerReference: WeakReference<Listener> = WeakReference(listener)
    private val titleView: TextView = itemView.findViewById(R.id.title_textview)
    private val separatorView: View = itemView.findViewById(R.id.separator)

    init {
        // Only the holder's adapterPosition is sent, so the listener must look the entry up in its
        // own data. RecyclerView gives NO_POSITION (-1) when the position is not currently known.
        itemView.setOnClickListener { listenerReference.get()?.userHasClickedOnItem(adapterPosition) }
    }

    override fun bind(menu: MenuItemBase) {
        if (menu is MenuItem) {
            titleView.text = menu.menu.title
            // The right-hand icon marks external entries with a link icon and all other entries
            // with an arrow; the zeros leave the other three sides empty.
            titleView
				.setCompoundDrawablesWithIntrinsicBounds(
				0,
				0,
				if (menu.menu is MenuExternal) R.drawable.ic_external_link else R.drawable.ic_arrow_without_tail,
					0
            )

			separatorView.visibility = if (menu.displayType == MenuDisplayType.ALT || menu.isFirstOfBlock) View.GONE else View.VISIBLE
        }
        super.bind(menu)
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener): MenuItemFirstLevelViewHolder {
            return MenuItemFirstLevelViewHolder(
                ViewUtils.inflateView(parent, R.layout.burger_menu_item_first_level_layout),
                listener
            )
        }
    }
}
