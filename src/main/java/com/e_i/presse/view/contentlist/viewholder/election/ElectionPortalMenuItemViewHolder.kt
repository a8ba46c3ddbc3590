/*
 * Shows one web menu entry as a clickable label that reports the entry's URL and title to the
 * optional listener. It sets horizontal margins on its root according to the entry's position in
 * the row.
 */
package com.e_i.presse.view.contentlist.viewholder.election

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.R
import com.e_i.presse.businessmodel.menu.WebMenu
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.contentlist.byblock.election.ElectionPortalAdapter

class ElectionPortalMenuItemViewHolder private constructor(view: View, private val listener: ElectionPortalAdapter.Listener?): RecyclerView.ViewHolder(view) {

    companion object {

        fun newInstance(parent: ViewGroup, listener: ElectionPortalAdapter.Listener?) =
            ElectionPortalMenuItemViewHolder(ViewUtils.inflateView(parent, R.layout.content_list_election_portal_menu_item_layout), listener)
    }

    private val menuItemTextView: TextView = view.findViewById(R.id.menu_item_text_view)
    /**
     * When the root's params are not RecyclerView.LayoutParams, bind leaves the margins untouched.
     */
    private val container : LinearLayout = view.findViewById(R.id.ll_menu_item)

    fun bind(menu: WebMenu, isFirst: Boolean, isLast: Boolean) {

        menuItemTextView.apply {

            text = menu.title
            // The click is set on the text view only, not the whole item, and with a null listener
            // clicks do nothing.
            setOnClickListener {
                listener?.userHasClickedOnLink(menu.url, menu.title)
            }
        }
        // The first item gets a wider leading margin, the last one also gets a trailing margin
        if(container.layoutParams is RecyclerView.LayoutParams) {

            // Example for three entries: the first gets normal_margin_160 leading and the middle
            // gets normal_margin_80 leading. The last gets normal_margin_80 leading and
            // normal_margin_160 trailing. Top and bottom are always 0, and each dimension is
            // truncated to whole pixels.
            if (!isLast) {
                (container.layoutParams as RecyclerView.LayoutParams).setMargins(itemView.context.resources.getDimension(if (!isFirst) R.dimen.normal_margin_80 else R.dimen.normal_margin_160).toInt(),0 ,0 ,0)
            } else {
                (container.layoutParams as RecyclerView.LayoutParams).setMargins(itemView.context.resources.getDimension(R.dimen.normal_margin_80).toInt(), 0, itemView.context.resources.getDimension(R.dimen.normal_margin_160).toInt(), 0)
            }
        }
    }
}
