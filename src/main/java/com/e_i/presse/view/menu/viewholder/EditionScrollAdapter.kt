/*
 * Supplies the horizontal strip of edition cells. It keeps a list of MenuEditionItem and one width
 * shared by every cell, and binds each EditionViewHolder with that width. It passes both holder
 * callbacks to its own Listener unchanged. setData swaps the list and the width together.
 */
package com.e_i.presse.view.menu.viewholder

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.menu.viewitem.MenuEditionItem

internal class EditionScrollAdapter(
    val listener: Listener,
    cellDefaultWidth: Int
) :
    RecyclerView.Adapter<EditionViewHolder>(),
    EditionViewHolder.Listener {

    /**
     * Null until setData runs; getItemCount then reports 0 and binding does nothing.
     */
    private var menus: List<MenuEditionItem>? = null
    private var cellWidth: Int = cellDefaultWidth

    override fun getItemCount(): Int {
        return menus?.size ?: 0
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(menus: List<MenuEditionItem>, cellWidth: Int) {
        this.menus = menus
        this.cellWidth = cellWidth
        // A full refresh is used because the new width applies to every cell, not only to changed
        // items.
        notifyDataSetChanged()
    }

    override fun userHasSelectedEdition(code: String) {
        listener.userHasSelectedEdition(code)
    }

    override fun onBindViewHolder(holder: EditionViewHolder, position: Int) {
        menus?.let {
            holder.bind(it[position], cellWidth)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditionViewHolder {
        return EditionViewHolder(
            ViewUtils.inflateView(parent, R.layout.burger_menu_editions_folder_element),
            this
        )
    }

    override fun userHasClickedOnItem(position: Int) {
        listener.userHasClickedOnItem(position)
    }

    interface Listener {
        fun userHasClickedOnItem(position: Int)
        fun userHasSelectedEdition(code: String)
    }
}
