/*
 * Shows a titled horizontal row of menu entries. The title comes from the portal configuration,
 * not the menu group. The group's menu list and the listener go to a fresh menu adapter on each
 * bind.
 */
package com.e_i.presse.view.contentlist.viewholder.election

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.R
import com.e_i.presse.businessmodel.ElectionPortalConfiguration
import com.e_i.presse.businessmodel.menu.WebMenuGroup
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.contentlist.byblock.election.ElectionPortalAdapter

class ElectionPortalMenuViewHolder private constructor(view: View, private val listener: ElectionPortalAdapter.Listener?): RecyclerView.ViewHolder(view) {

    companion object {

        fun newInstance(parent: ViewGroup, listener: ElectionPortalAdapter.Listener?) =
            ElectionPortalMenuViewHolder(ViewUtils.inflateView(parent, R.layout.content_list_election_portal_menu_layout), listener)
    }

    private val titleTextView : TextView = view.findViewById(R.id.title_text_view)
    private val menuItemRecyclerView : RecyclerView = view.findViewById(R.id.menu_item_recycler_view)

    init {
        // The layout manager is set once at creation, so each bind only replaces the adapter.
        menuItemRecyclerView.layoutManager = LinearLayoutManager(view.context).apply { orientation = LinearLayoutManager.HORIZONTAL }
    }

    fun bind(menu: WebMenuGroup, electionPortalConfiguration: ElectionPortalConfiguration) {

        titleTextView.text = electionPortalConfiguration.title
        // When menuList is null the adapter is not replaced, so a recycled holder keeps showing
        // the previous group's entries.
        menu.menuList?.let { menuItemRecyclerView.adapter = ElectionPortalMenuAdapter(it, listener) }
    }
}
