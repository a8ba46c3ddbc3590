/*
 * Renders a menu row that pairs a title with a horizontally scrolling list of sub-menus. Each
 * holder builds one ScrollAdapter and passes itself as that adapter's listener, and bind swaps in
 * the sub-menus of each new MenuFolderScrollItem. A tap inside the strip comes back through
 * userHasClickedOnItem with the inner position. The holder then adds its own position in the outer
 * list and forwards both to its weakly held Listener.
 */
package com.e_i.presse.view.menu.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.menu.viewitem.MenuDisplayType
import com.e_i.presse.view.menu.viewitem.MenuFolderScrollItem
import com.e_i.presse.view.menu.viewitem.MenuItemBase
import com.e_i.presse.view.utils.SmartItemDecoration

import java.lang.ref.WeakReference

class MenuFolderScrollViewHolder private constructor(
    itemView: View,
    listener: Listener
) : MenuBaseViewHolder(itemView), ScrollAdapter.Listener {

    /**
     * Held weakly so this holder does not keep the listener alive; once the listener is collected,
     * taps are dropped.
     */
    private val listenerReference: WeakReference<Listener> = WeakReference(listener)

    private val adapter = ScrollAdapter(this)
    private val titleView: TextView = itemView.findViewById(R.id.title_textview)
    private val recyclerView: RecyclerView = itemView.findViewById(R.id.scroll_layout)
    private val separatorView: View = itemView.findViewById(R.id.separator)

    init {
        recyclerView.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
        // Added once here rather than in bind, because each addItemDecoration call stacks another
        // decoration on the same RecyclerView.
        recyclerView.addItemDecoration(
            SmartItemDecoration(
                itemView.context.resources.getDimensionPixelOffset(R.dimen.content_list_horizontal_margin),
                itemView.context.resources.getDimensionPixelOffset(R.dimen.burger_menu_folder_scroll_padding)
            )
        )
    }

    override fun bind(menu: MenuItemBase) {
        if (menu is MenuFolderScrollItem) {
            titleView.text = menu.title
            adapter.menus = menu.subMenus

			// The separator is hidden for ALT display or for the first item of a block, and shown
			// otherwise.
			separatorView.visibility = if (menu.displayType == MenuDisplayType.ALT || menu.isFirstOfBlock) View.GONE else View.VISIBLE
        }
        super.bind(menu)
    }

    override fun userHasClickedOnItem(position: Int) {
        listenerReference.get()?.userHasClickedOnSubItem(adapterPosition, position)
    }

    interface Listener {
        fun userHasClickedOnSubItem(position: Int, subItemPosition: Int)
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener): MenuFolderScrollViewHolder {
            return MenuFolderScrollViewHolder(
                ViewUtils.inflateView(parent, R.layout.burger_menu_folder_scroll_layout),
                listener
            )
        }
    }
}
