/*
 * Gallery variant of the custom cell item, overriding only setImage, with a factory that inflates
 * the gallery item layout.
 */
package com.e_i.presse.view.contentlist.viewholder.custom

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.helpers.contenthistory.HistoryState
import com.e_i.presse.utils.ImageUtils
import com.e_i.presse.view.utils.ImageLoadingUtils

class GalleryCellItemViewHolder(itemView: View,
                                parentAdapterPosition: Int,
                                listener: CustomCellViewHolder.Listener): CustomCellItemViewHolder(itemView, parentAdapterPosition, listener) {

    override fun setImage(imageUrl: String?,
                          imageDescription: String?,
                          historyState: HistoryState) {
        // A null or empty URL skips loading and leaves the current image; any other URL is
        // rewritten for gallery display and loaded center-cropped with the placeholder.
        imageUrl?.takeIf { it.isNotEmpty() }?.let {
            ImageLoadingUtils.loadImageFromUrl(imageView,
                                               ImageUtils.getUrlForMediaGalleryDisplay(it),
                                               R.drawable.sh_placeholder,
                                               ImageView.ScaleType.CENTER_CROP)
        }
        // A null description leaves the previous content description in place.
        imageDescription?.let { imageView?.contentDescription = it }
    }

    companion object {
        /**
         * The row position passed here is what the item later reports alongside its own.
         */
        fun newInstance(parent: ViewGroup,
                        parentAdapterPosition: Int,
                        listener: CustomCellViewHolder.Listener): GalleryCellItemViewHolder =
                GalleryCellItemViewHolder(
                        itemView = with(ViewUtils) { parent.inflateView(R.layout.content_cell_gallery_item_layout) },
                        parentAdapterPosition = parentAdapterPosition,
                        listener = listener)
    }
}
