/*
 * Draws one magazine item inside the nested magazine cell list. On top of
 * CustomCellItemViewHolder, it overrides only how the image is loaded and described.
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

class MagazineCellItemViewHolder(itemView: View, parentAdapterPosition: Int, listener: CustomCellViewHolder.Listener) :
        CustomCellItemViewHolder(itemView, parentAdapterPosition, listener)
{
    companion object {
        fun newInstance(parent: ViewGroup, parentAdapterPosition: Int, listener: CustomCellViewHolder.Listener): MagazineCellItemViewHolder {
            return MagazineCellItemViewHolder(
                    ViewUtils.inflateView(parent, R.layout.content_cell_magazine_item_layout),
                    parentAdapterPosition,
                    listener
            )
        }
    }

    override fun setImage(imageUrl: String?, imageDescription: String?, historyState: HistoryState) {
        // A null or empty URL skips loading and leaves the image view as it is. Otherwise the URL
        // is rewritten for magazine display and loaded with a placeholder and center-crop scaling.
        if(!imageUrl.isNullOrEmpty()) {
                ImageLoadingUtils.loadImageFromUrl(imageView, ImageUtils.getUrlForMagazineDisplay(imageUrl), R.drawable.sh_placeholder, ImageView.ScaleType.CENTER_CROP)
        }

        // A null description leaves the existing content description in place.
        if(imageDescription != null)
            imageView?.contentDescription = imageDescription
    }
}
