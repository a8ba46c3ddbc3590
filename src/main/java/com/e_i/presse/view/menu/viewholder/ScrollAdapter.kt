/*
 * Feeds a list of MenuItem values to a RecyclerView, one inflated text row per item, and reports a
 * tapped row's index to its listener. Replacing the list redraws every row.
 */
package com.e_i.presse.view.menu.viewholder

import android.annotation.SuppressLint
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.menu.viewitem.MenuItem

internal class ScrollAdapter(val listener: Listener) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Null means no rows: getItemCount returns 0 and onBindViewHolder does nothing.
     */
    var menus: List<MenuItem>? = null
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return menus?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val menus = menus ?: return
        holder.bind(menus[position])
        // The listener is set again on every bind and captures the position bound here, not one
        // read at click time.
        holder.itemView.setOnClickListener {
            listener.userHasClickedOnItem(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ViewUtils.inflateView(parent, R.layout.burger_menu_folder_scroll_and_matrix_element)
        )
    }

    interface Listener {
        fun userHasClickedOnItem(position: Int)
    }

}
