/*
 * Binds a multimedia list row that has a single image. newInstance inflates the row layout and
 * wraps it in the holder. bind lets the base class set the shared title, headline and read-later
 * parts before filling the image.
 */
package com.e_i.presse.view.multimedia.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.utils.ImageUtils
import com.e_i.presse.view.menu.viewitem.FormatType
import com.e_i.presse.view.utils.ImageLoadingUtils

class MultimediaViewHolder private constructor(itemView: View, listener: MultimediaViewHolderBase.Listener) : MultimediaViewHolderBase(itemView, listener) {

    companion object {
        fun newInstance(parent: ViewGroup, listener: MultimediaViewHolderBase.Listener): MultimediaViewHolder {
            val itemView = ViewUtils.inflateView(parent, R.layout.multimedia_item_layout)
            return MultimediaViewHolder(itemView, listener)
        }
    }

    private val imageView: ImageView = itemView.findViewById<ImageView>(R.id.imageview)

    override fun bind(formatType: FormatType, content: ContentLight, historyState: HistoryState) {

        super.bind(formatType, content, historyState)

        // A non-empty image URL is loaded at large-display size, with its caption as the content
        // description when one exists. Otherwise the placeholder is shown stretched with FIT_XY.
        if (content.image?.url?.isNotEmpty() == true) {
            ImageLoadingUtils.loadImageFromUrl(imageView, ImageUtils.getUrlForBigDisplay(content.image!!.url), R.drawable.sh_placeholder, ImageView.ScaleType.CENTER_CROP)
            content.image?.caption?.let { imageView.contentDescription = it }
        } else {
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            imageView.setImageResource(R.drawable.sh_placeholder)
        }
    }

}
