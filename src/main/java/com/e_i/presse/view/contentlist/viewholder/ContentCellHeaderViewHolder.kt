/*
 * Binds a content item in header style: all regular-cell binding is kept, but a header-sized image
 * is chosen using the tablet flag, and the paywall title icon sits on the text baseline.
 */
package com.e_i.presse.view.contentlist.viewholder

import android.text.style.DynamicDrawableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.utils.ImageUtils
import com.e_i.presse.view.utils.ImageLoadingUtils

open class ContentCellHeaderViewHolder(
    itemView: View,
    listener: ContentCellRegularViewHolder.Listener
) : ContentCellRegularViewHolder(itemView, listener) {

    /**
     * Unlike the regular cell, a read item's image is not dimmed, and a missing URL hides the view
     * with GONE instead of asking noImageVisibility.
     */
    override fun setImage(imageUrl: String?, imageDescription: String?, historyState: HistoryState) {
        if (imageUrl.isNullOrEmpty().not()) {
            imageView?.visibility = View.VISIBLE
            ImageLoadingUtils.loadImageFromUrl(
                imageView,
                ImageUtils.getUrlForContentHeaderDisplay(imageUrl!!, isTablet),
                R.drawable.sh_placeholder,
                ImageView.ScaleType.CENTER_CROP
            )
        } else {
            imageView?.visibility = View.GONE
        }
        // A null description leaves the previous contentDescription in place.
        imageDescription?.let {
            imageView?.contentDescription = it
        }
    }

    /**
     * The base cell uses ALIGN_BOTTOM here.
     */
    override fun getRestrictedIconAlignment(): Int {
        return DynamicDrawableSpan.ALIGN_BASELINE
    }

    companion object {
        fun newInstance(parent: ViewGroup, listener: ContentCellRegularViewHolder.Listener): ContentCellHeaderViewHolder {
            return ContentCellHeaderViewHolder(
                ViewUtils.inflateView(parent, R.layout.content_cell_header_layout),
                listener
            )
        }
    }
}
