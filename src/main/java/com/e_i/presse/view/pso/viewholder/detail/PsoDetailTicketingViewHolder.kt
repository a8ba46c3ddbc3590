/*
 * Binds the ticketing entry of the detail list. The row has a single title view, and tapping it
 * hands the item's ticketingLink to the adapter listener. bind ignores items that are not a
 * TicketingItem and sizes the title from the zoom when one is given.
 */
package com.e_i.presse.view.pso.viewholder.detail

import android.view.View
import android.view.ViewGroup

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.pso.detail.PsoDetailAdapter
import com.e_i.presse.view.pso.detail.PsoDetailViewModel.PsoDetailItem
import com.e_i.presse.view.pso.detail.PsoDetailViewModel.TicketingItem
import com.e_i.presse.view.pso.viewholder.PsoViewHolderBase

class PsoDetailTicketingViewHolder private constructor(itemView: View,
                                                       private val listener: PsoDetailAdapter.Listener) :
    PsoViewHolderBase<PsoDetailItem>(itemView) {

    companion object {

        fun newInstance(parent: ViewGroup, listener: PsoDetailAdapter.Listener): PsoDetailTicketingViewHolder {
            return PsoDetailTicketingViewHolder(ViewUtils.inflateView(parent, R.layout.pso_detail_ticketing_layout), listener)
        }

    }

    private val titleTextView = itemView.findViewById<CustomTextView>(R.id.tv_title)

    override fun bind(item: PsoDetailItem, zoomLevel: Float?) {
        if (item is TicketingItem) {

            // The handler is replaced on every bind and reads ticketingLink from the item captured
            // then, so a reused row always reports the link of its latest item.
            titleTextView?.setOnClickListener {
                listener.userHasClickedOnLink(item.ticketingLink)
            }

            zoomLevel?.let {
                handleZoomLevelChange(it)
            }
        }
    }

    override fun handleZoomLevelChange(zoomLevel: Float) {
        titleTextView?.setTextSizeWithZoom(zoomLevel)
    }
}
