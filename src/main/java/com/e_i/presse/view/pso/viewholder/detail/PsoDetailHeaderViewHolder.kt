/*
 * Builds the header of the detail list from a category, a title and an optional image. The factory
 * picks a layout with or without an image area. bind loads the image through the square-display
 * URL, makes it tappable, and fills in both texts. The zoom level is applied to the category and
 * title only. The adapter listener is optional, so image taps are dropped when none is given.
 */
package com.e_i.presse.view.pso.viewholder.detail

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.utils.ImageUtils
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.pso.detail.PsoDetailAdapter
import com.e_i.presse.view.pso.detail.PsoDetailViewModel
import com.e_i.presse.view.pso.viewholder.PsoViewHolderBase
import com.e_i.presse.view.utils.ImageLoadingUtils

class PsoDetailHeaderViewHolder private constructor(itemView: View, private val listener: PsoDetailAdapter.Listener?) : PsoViewHolderBase<PsoDetailViewModel.PsoDetailItem>(itemView) {

    companion object {
        /**
         * hasImage decides which layout is inflated. The listener defaults to null, which leaves
         * image taps with no effect.
         */
        fun newInstance(parent: ViewGroup, hasImage : Boolean, listener: PsoDetailAdapter.Listener? = null) = PsoDetailHeaderViewHolder(ViewUtils.inflateView(parent, if(hasImage) R.layout.pso_detail_header_layout else R.layout.pso_detail_header_no_image_layout),listener)
    }

    /**
     * The image view is nullable, so a layout without iv_image gives null here instead of failing.
     */
    private val imageView: ImageView? =itemView.findViewById(R.id.iv_image)
    /**
     * Both layouts must contain tv_category and tv_title, because these properties are non-null
     * and construction fails if either view is missing.
     */
    private val categoryTextView: CustomTextView = itemView.findViewById(R.id.tv_category)
    private val titleTextView: CustomTextView = itemView.findViewById(R.id.tv_title)

    override fun handleZoomLevelChange(zoomLevel: Float) {
        categoryTextView.setTextSizeWithZoom(zoomLevel)
        titleTextView.setTextSizeWithZoom(zoomLevel)
    }

    override fun bind(item: PsoDetailViewModel.PsoDetailItem, zoomLevel : Float?) {
        if (item is PsoDetailViewModel.HeaderItem) {
            // When the item has no image, neither a load nor a click listener is set on the image
            // view.
            if (item.image!= null) {
                // The image URL is first converted for square display. It is then loaded with a
                // placeholder and cropped to fill the view.
                ImageLoadingUtils.loadImageFromUrl(imageView, ImageUtils.getUrlForSquareDisplay(item.image.imageUrl),R.drawable.sh_placeholder,ImageView.ScaleType.CENTER_CROP)
                imageView?.setOnClickListener {
                    listener?.userHasClickedOnImage()
                }
            }
            categoryTextView.text = item.category
            titleTextView.text = item.title
            // Zoom is applied after the texts are set; a null zoom keeps the layout sizes.
            zoomLevel?.let {
                handleZoomLevelChange(it)
            }
        }
    }
}
