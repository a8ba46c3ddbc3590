/*
 * Lists Location items with ArrayAdapter's default row rendering from the given layout resource.
 * It reports a click on a row to the listener with that row's Location.
 */
package com.e_i.presse.view.pso.search

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import com.e_i.presse.businessmodel.pso.`object`.Location

class LocationAdapter(context: Context, resource: Int, private val listener: Listener) : ArrayAdapter<Location>(context, resource) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        getItem(position)?.let { location ->
            view.setOnClickListener {
                listener.userHasClickedOnLocation(location)
            }
        }
        return view
    }

    interface Listener {
        fun userHasClickedOnLocation(location: Location)
    }
}
