/*
 * Adapts the shared multimedia adapter to galleries. The base adapter receives the GALLERY format
 * and the listener, and this class only decides which view holder each row uses.
 */
package com.e_i.presse.view.multimedia.image

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.view.menu.viewitem.FormatType
import com.e_i.presse.view.multimedia.MultimediaAdapter
import com.e_i.presse.view.multimedia.viewholder.MultimediaImageViewHolder

// ================================================================================
// MARK: - Constructor
// ================================================================================
class MultimediaImageAdapter(listener: MultimediaAdapter.Listener): MultimediaAdapter(FormatType.GALLERY, listener) {

    // ================================================================================
    // MARK: - MultimediaAdapter
    // ================================================================================
    override fun getViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every view type gets an image view holder, and each holder is given this adapter.
        return MultimediaImageViewHolder.newInstance(parent, this)
    }
}
