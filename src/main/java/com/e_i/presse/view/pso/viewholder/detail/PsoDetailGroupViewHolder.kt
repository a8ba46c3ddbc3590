/*
 * Builds a detail row that shows an underlined group label. When the label is tapped, it passes
 * the group's URL to the adapter listener through the same callback that filter labels use. bind
 * only reacts to GroupItem. handleZoomLevelChange resizes both the title and the group text views.
 */
package com.e_i.presse.view.pso.viewholder.detail

import android.view.View
import android.view.ViewGroup

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._setUnderlinedText
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.pso.detail.PsoDetailAdapter
import com.e_i.presse.view.pso.detail.PsoDetailViewModel
import com.e_i.presse.view.pso.viewholder.PsoViewHolderBase

class PsoDetailGroupViewHolder private constructor(itemView: View,private val listener: PsoDetailAdapter.Listener) : PsoViewHolderBase<PsoDetailViewModel.PsoDetailItem>(itemView) {

    companion object {
        fun newInstance(parent: ViewGroup,listener: PsoDetailAdapter.Listener) = PsoDetailGroupViewHolder(ViewUtils.inflateView(parent,R.layout.pso_detail_group_layout),listener)
    }

    private val titleTextView: CustomTextView? =itemView.findViewById(R.id.tv_title)
    private val groupTextView: CustomTextView? = itemView.findViewById(R.id.tv_group)

    override fun handleZoomLevelChange(zoomLevel: Float) {
        titleTextView?.setTextSizeWithZoom(zoomLevel)
        groupTextView?.setTextSizeWithZoom(zoomLevel)
    }

    /**
     * The title view is resized here but never given text by bind, so it shows whatever the layout
     * holds.
     */
    override fun bind(item: PsoDetailViewModel.PsoDetailItem, zoomLevel : Float?) {
        if (item is PsoDetailViewModel.GroupItem) {
            groupTextView?.let {
                it._setUnderlinedText(item.label)
            }
            // A new listener replaces any earlier one on each bind, so a recycled holder reports
            // the URL of the item it currently shows.
            groupTextView?.setOnClickListener {
                listener.userHasClickedOnFilter(item.url)
            }
            // A null zoom leaves both text sizes at their layout defaults.
            zoomLevel?.let {
                handleZoomLevelChange(it)
            }
        }
    }
}
