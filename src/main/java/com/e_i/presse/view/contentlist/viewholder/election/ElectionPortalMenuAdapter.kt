/*
 * Adapts a fixed list of web menu entries to a RecyclerView. Every created holder shares the one
 * optional listener, and each bound holder is told whether it is the first or last entry so it can
 * choose its margins.
 */
package com.e_i.presse.view.contentlist.viewholder.election

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.businessmodel.menu.WebMenu
import com.e_i.presse.view.contentlist.byblock.election.ElectionPortalAdapter

class ElectionPortalMenuAdapter(private val menuItems: List<WebMenu>,
                                private val listener: ElectionPortalAdapter.Listener?): RecyclerView.Adapter<ElectionPortalMenuItemViewHolder>() {

    override fun onBindViewHolder(holder: ElectionPortalMenuItemViewHolder, position: Int) {

        val currentItem = menuItems[position]
        // In a one-item list both flags are true, and the holder takes its last-item branch, so
        // its first-ness has no effect.
        holder.bind(currentItem, position == 0, position == menuItems.lastIndex)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ElectionPortalMenuItemViewHolder {

        return ElectionPortalMenuItemViewHolder.newInstance(parent, listener)
    }

    override fun getItemCount() = menuItems.size
}
