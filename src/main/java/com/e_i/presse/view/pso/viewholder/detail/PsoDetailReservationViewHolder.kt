/*
 * Binds a reservation entry to its row: bind writes the deadline after a fixed prefix and shows
 * the phone and place only when present. The place becomes a tappable link when it passes the URL
 * check, and taps hand the place string to the adapter listener. bind acts only on a
 * ReservationItem and applies the zoom when a value is passed. handleZoomLevelChange resizes the
 * four text views on later zoom changes.
 */
package com.e_i.presse.view.pso.viewholder.detail

import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil

import androidx.core.content.ContextCompat

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._setUnderlinedText
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.pso.detail.PsoDetailAdapter
import com.e_i.presse.view.pso.detail.PsoDetailViewModel.PsoDetailItem
import com.e_i.presse.view.pso.detail.PsoDetailViewModel.ReservationItem
import com.e_i.presse.view.pso.viewholder.PsoViewHolderBase

class PsoDetailReservationViewHolder private constructor(itemView: View,
                                                         private val listener: PsoDetailAdapter.Listener) :
    PsoViewHolderBase<PsoDetailItem>(itemView) {

    companion object {

        fun newInstance(parent: ViewGroup, listener: PsoDetailAdapter.Listener): PsoDetailReservationViewHolder {
            return PsoDetailReservationViewHolder(ViewUtils.inflateView(parent, R.layout.pso_detail_reservation_layout), listener)
        }

    }

    private val titleTextView = itemView.findViewById<CustomTextView>(R.id.tv_title)

    private val deadLineTextView = itemView.findViewById<CustomTextView>(R.id.tv_deadline)

    private val phoneTextView = itemView.findViewById<CustomTextView>(R.id.tv_phone)

    private val placeTextView = itemView.findViewById<CustomTextView>(R.id.tv_place)

    override fun bind(item: PsoDetailItem, zoomLevel: Float?) {
        if (item is ReservationItem) {

            // The deadline line always gets text; unlike phone and place, it has no empty check
            // and is never hidden.
            deadLineTextView?.text = "Avant le ${item.deadLine}"

            if (item.phone.isNullOrEmpty()) {
                phoneTextView?.visibility = View.GONE
            } else {
                phoneTextView?.visibility = View.VISIBLE
                phoneTextView?.text = item.phone
            }

            if (item.place.isNullOrEmpty()) {
                placeTextView?.visibility = View.GONE
            } else {
                placeTextView?.visibility = View.VISIBLE
                // URLUtil.isValidUrl checks that the string starts with a scheme it recognises. So
                // a place written as an https address becomes an underlined, highlighted link,
                // while a plain room name stays ordinary text.
                if (URLUtil.isValidUrl(item.place)) {
                    placeTextView?._setUnderlinedText(item.place)
                    placeTextView?.setTextColor(ContextCompat.getColor(itemView.context, R.color.pso_highlight))
                    placeTextView?.setOnClickListener {
                        listener.userHasClickedOnLink(item.place)
                    }
                } else {
                    // The plain branch resets the colour and clears the click handler, so a
                    // recycled row that once showed a link no longer reacts to taps.
                    placeTextView?.text = item.place
                    placeTextView?.setTextColor(ContextCompat.getColor(itemView.context, R.color.text))
                    placeTextView?.setOnClickListener(null)
                }
            }

            zoomLevel?.let {
                handleZoomLevelChange(it)
            }
        }
    }

    override fun handleZoomLevelChange(zoomLevel: Float) {
        titleTextView?.setTextSizeWithZoom(zoomLevel)
        deadLineTextView?.setTextSizeWithZoom(zoomLevel)
        phoneTextView?.setTextSizeWithZoom(zoomLevel)
        placeTextView?.setTextSizeWithZoom(zoomLevel)
    }
}
