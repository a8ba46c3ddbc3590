/*
 * Binds a location-and-date entry to its row: bind fills the date, city, location and address
 * views and hides the optional ones when they are empty. Taps on the location or on the open-map
 * line go to the adapter listener. bind takes any PsoDetailItem but acts only on a
 * LocationAndDateItem. Zoom is applied by bind when given, and by handleZoomLevelChange on later
 * changes.
 */
package com.e_i.presse.view.pso.viewholder.detail

import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._setUnderlinedText
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.pso.detail.PsoDetailAdapter
import com.e_i.presse.view.pso.detail.PsoDetailViewModel.LocationAndDateItem
import com.e_i.presse.view.pso.detail.PsoDetailViewModel.PsoDetailItem
import com.e_i.presse.view.pso.viewholder.PsoViewHolderBase

class PsoDetailLocationDateViewHolder private constructor(itemView: View,
                                                          private val listener: PsoDetailAdapter.Listener) :
    PsoViewHolderBase<PsoDetailItem>(itemView) {

    companion object {

        /**
         * The constructor is private, so holders are made only here: the row layout is inflated
         * into parent and the listener is kept for the click handlers.
         */
        fun newInstance(parent: ViewGroup, listener: PsoDetailAdapter.Listener): PsoDetailLocationDateViewHolder {
            return PsoDetailLocationDateViewHolder(ViewUtils.inflateView(parent, R.layout.pso_detail_location_date_layout), listener)
        }

    }

    private val titleTextView = itemView.findViewById<CustomTextView>(R.id.tv_title)

    private val dateTextView = itemView.findViewById<CustomTextView>(R.id.tv_date)

    private val locationTextView = itemView.findViewById<CustomTextView>(R.id.tv_location)

    private val addressTextView = itemView.findViewById<CustomTextView>(R.id.tv_address)

    private val cityTextView = itemView.findViewById<CustomTextView>(R.id.tv_city)

    private val openMapTextView = itemView.findViewById<CustomTextView>(R.id.tv_open_map)

    override fun bind(item: PsoDetailItem, zoomLevel: Float?) {
        if (item is LocationAndDateItem) {

            dateTextView?.text = item.date
            cityTextView?.text = item.city

            // Each branch sets visibility, text, colour and click handler itself, so a row reused
            // for another item keeps nothing from the previous one. With no location the line is
            // hidden. With a location but no poiUrl it shows as plain text with its handler
            // cleared.
            if (item.location.isNullOrEmpty()) {
                locationTextView?.visibility = View.GONE
            } else {
                locationTextView?.visibility = View.VISIBLE

                if (item.poiUrl.isNullOrEmpty()) {
                    locationTextView?.text = item.location
                    locationTextView?.setTextColor(ContextCompat.getColor(itemView.context, R.color.text))
                    locationTextView?.setOnClickListener(null)
                } else {
                    locationTextView?.visibility = View.VISIBLE
                    locationTextView?._setUnderlinedText(item.location)
                    locationTextView?.setTextColor(ContextCompat.getColor(itemView.context, R.color.pso_highlight))
                    // The handler passes the poiUrl of the item captured at bind time.
                    locationTextView?.setOnClickListener {
                        listener.userHasClickedOnFilter(item.poiUrl)
                    }
                }
            }


            if (item.address.isNullOrEmpty()) {
                addressTextView?.visibility = View.GONE
            } else {
                addressTextView?.visibility = View.VISIBLE
                addressTextView?.text = item.address
            }

            // The open-map label and handler are set again on each bind, and the listener call
            // carries no data from the item.
            openMapTextView?._setUnderlinedText(itemView.context.resources.getString(R.string.pso_detail_open_map))
            openMapTextView?.setOnClickListener {
                listener.userHasClickedOnOpenMap()
            }

            zoomLevel?.let {
                handleZoomLevelChange(it)
            }
        }
    }

    /**
     * Title is never given text in bind; it is only resized here with the other five views. The ?.
     * calls skip any view the layout lacks.
     */
    override fun handleZoomLevelChange(zoomLevel: Float) {
        titleTextView?.setTextSizeWithZoom(zoomLevel)
        dateTextView?.setTextSizeWithZoom(zoomLevel)
        locationTextView?.setTextSizeWithZoom(zoomLevel)
        addressTextView?.setTextSizeWithZoom(zoomLevel)
        cityTextView?.setTextSizeWithZoom(zoomLevel)
        openMapTextView?.setTextSizeWithZoom(zoomLevel)
    }
}
