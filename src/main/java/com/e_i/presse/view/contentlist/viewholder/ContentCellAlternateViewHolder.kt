/*
 * Reuses ContentCellRegularViewHolder's binding and changes only its styling hooks. The headline
 * takes the main color, or black for an ongoing live, and the color hooks return fixed colors
 * whatever the history state. A missing image URL shows a stretched placeholder. The factory
 * inflates the alternate layout and hands the listener to the base class.
 */
package com.e_i.presse.view.contentlist.viewholder

import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils.inflateView
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.utils.ImageUtils
import com.e_i.presse.view.utils.ImageLoadingUtils

/**
 * An alternate overlay type of [ContentCellRegularViewHolder] (with headline displayed in main color).
 */
class ContentCellAlternateViewHolder(itemView : View, listener : ContentCellRegularViewHolder.Listener) : ContentCellRegularViewHolder(itemView, listener) {

    /**
     * The base method sets the headline first, then its text color is replaced here.
     */
    override fun setHeadline(headline : String?, isOngoingLive : Boolean, historyState : HistoryState) {
        super.setHeadline(headline, isOngoingLive, historyState)
        // An ongoing live overrides the history-based color, so a live headline stays black even
        // if it has been read.
        headlineTextView?.setTextColor(
                ContextCompat.getColor(itemView.context, if (isOngoingLive) R.color.invariant_black else getHeadlineTextColor(historyState)))
    }

    override fun setImage(imageUrl : String?, imageDescription : String?, historyState : HistoryState) {
        // Null and empty URLs are both treated as no image.
        if (imageUrl.isNullOrEmpty()) {
            // FIT_XY stretches the placeholder to fill the view, while loaded images use
            // CENTER_CROP.
            imageView?.scaleType = ImageView.ScaleType.FIT_XY
            imageView?.setImageResource(R.drawable.sh_placeholder)
        } else {
            ImageLoadingUtils.loadImageFromUrl(
                    imageView,
                    ImageUtils.getUrlForContentHeaderDisplay(imageUrl, isTablet),
                    R.drawable.sh_placeholder,
                    ImageView.ScaleType.CENTER_CROP)
        }
        // A null description leaves the view's current content description unchanged.
        if (imageDescription != null) {
            imageView?.contentDescription = imageDescription
        }
    }

    override fun tintReadLaterIcon() {
        if (readLaterImageView?.isSelected == true) {
            readLaterImageView?.setColorFilter(
                    ContextCompat.getColor(itemView.context, R.color.invariant_white),
                    PorterDuff.Mode.SRC_ATOP)
        } else {
            // Adding a fully transparent color with ADD leaves the icon's own colors as drawn.
            readLaterImageView?.setColorFilter(
                    ContextCompat.getColor(itemView.context, R.color.transparent),
                    PorterDuff.Mode.ADD)
        }
    }

    override fun getContentTypeIconTintColor() : Int = R.color.main

    /**
     * Returns white for every history state, so read and unread text look the same.
     */
    override fun getTextColor(historyState : HistoryState) : Int = R.color.invariant_white

    override fun getHeadlineTextColor(historyState : HistoryState) : Int = R.color.main

    companion object {

        /**
         * Factory method for a [ContentCellAlternateViewHolder] instance.
         * @param parent    The parent to which the new view is to be added.
         * @param listener  The listener.
         * @return  A [ContentCellAlternateViewHolder] instance.
         */
        fun newInstance(parent : ViewGroup, listener : ContentCellRegularViewHolder.Listener) : ContentCellAlternateViewHolder =
                ContentCellAlternateViewHolder(parent.inflateView(R.layout.content_cell_alternate_layout), listener)
    }

}
