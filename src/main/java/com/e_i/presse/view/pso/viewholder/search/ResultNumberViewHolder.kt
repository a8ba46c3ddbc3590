/*
 * Renders the header row of the search results, with the total result count message and a logo
 * matching the current theme. The count text is written only for a SearchResultItem, but the logo
 * is chosen on every bind, whatever the item type.
 */
package com.e_i.presse.view.pso.viewholder.search

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.repository.pso.items.SearchResultItem
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.pso.viewholder.PsoViewHolderBase

class ResultNumberViewHolder private constructor(itemView: View) : PsoViewHolderBase<ItemBase>(itemView) {

    /**
     * Looked up once at construction, unlike the count text view, which is looked up on each bind.
     */
    private val psoLogo: ImageView = itemView.findViewById(R.id.iv_logo)

    companion object {

        fun newInstance(parent: ViewGroup): ResultNumberViewHolder {
            return ResultNumberViewHolder(
                ViewUtils.inflateView(
                    parent, R.layout.pso_search_result_number_item_layout
                )
            )
        }
    }

    override fun bind(item: ItemBase, zoomLevel: Float?) {
        if (item is SearchResultItem) {
            itemView.findViewById<CustomTextView>(R.id.tv_result_number)?.let {
                // A count of zero gets its own message instead of the formatted one.
                val message = if (item.totalResultNumber == 0) {
                    itemView.context.getString(R.string.pso_no_results_text)
                } else {
                    // The base string is formatted with the count and a plural suffix: a count of
                    // 1 gets an empty suffix, and 5 gets "s".
                    val base = itemView.context.getString(R.string.pso_result_number_text_base)
                    val multipleResultString = base.format(
                        item.totalResultNumber,
                        if (item.totalResultNumber > 1) "s" else ""
                    )
                    multipleResultString
                }
                it.text = message
            }
        }

        // The isNightMode boolean resource picks the dark or the light logo.
        if (itemView.context.resources.getBoolean(R.bool.isNightMode)) {
            psoLogo.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_logo_pso_dark))
        } else {
            psoLogo.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_logo_pso_light))
        }
    }
}
