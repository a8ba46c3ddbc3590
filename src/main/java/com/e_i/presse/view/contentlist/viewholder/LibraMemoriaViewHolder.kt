/*
 * Shows a row whose only job is to hand the bound item's editionRelativeBaseUrl to the listener
 * when the whole row is tapped.
 */
package com.e_i.presse.view.contentlist.viewholder

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.repository.content.`object`.LibraMemoriaItem

class LibraMemoriaViewHolder private constructor(view: View, private val listener: Listener) :

    RecyclerView.ViewHolder(view) {

    private var editionRelativeBaseUrl: String? = null

    init {
        // The listener is attached once here and reads the field at click time, so bind only has
        // to swap the value. A click before bind, or after binding a null value, makes the !!
        // throw.
        view.setOnClickListener { listener.userHasClickedOnGoToLibra(editionRelativeBaseUrl!!) }
    }

    fun bind(item: LibraMemoriaItem) {
        editionRelativeBaseUrl = item.editionRelativeBaseUrl
    }

    interface Listener {
        fun userHasClickedOnGoToLibra(editionRelativeBaseUrl: String)
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener): LibraMemoriaViewHolder {
            return LibraMemoriaViewHolder(
                ViewUtils.inflateView(parent, R.layout.content_list_libra_layout),
                listener
            )
        }
    }
}
