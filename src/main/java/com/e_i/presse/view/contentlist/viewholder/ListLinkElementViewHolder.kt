package com.e_i.presse.view.contentlist.viewholder

import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.businessmodel.editorial.ListLink

/**
 * Holds a list link in the horizontal list.
 */
internal class ListLinkElementViewHolder
/**
 * @param itemView The link view.
 */
(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Binds a link to the view holder.
     * @param link The link.
     */
    fun bind(link: ListLink) {
        val view = itemView
        // Only a Button root shows the title; any other root view is left unchanged.
        if (view is Button) {
            view.text = link.title
        }
    }
}
