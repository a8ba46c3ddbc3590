/*
 * Binds a multimedia list row that shows up to three images of a content item, plus a "+N" counter
 * for the images beyond them. newInstance inflates the row layout and wraps it in the holder. bind
 * first lets the base class fill the shared title, headline and read-later parts, then loads the
 * images. Rows are recycled, so each slot records whether this call filled it, and the slots left
 * unfilled are reset at the end instead of keeping an earlier item's picture or counter.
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
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.menu.viewitem.FormatType
import com.e_i.presse.view.utils.ImageLoadingUtils

class MultimediaImageViewHolder private constructor(itemView: View, listener: MultimediaViewHolderBase.Listener) : MultimediaViewHolderBase(itemView, listener) {

    companion object {
        fun newInstance(parent: ViewGroup, listener: MultimediaViewHolderBase.Listener): MultimediaImageViewHolder {
            val itemView = ViewUtils.inflateView(parent, R.layout.multimedia_image_item_layout)
            return MultimediaImageViewHolder(itemView, listener)
        }
    }

    private val imageCounterTextView: CustomTextView = itemView.findViewById<CustomTextView>(R.id.image_counter_textview)
    private val mainImageView: ImageView = itemView.findViewById<ImageView>(R.id.main_imageview)
    private val secondImageView: ImageView = itemView.findViewById<ImageView>(R.id.second_imageview)
    private val thirdImageView: ImageView = itemView.findViewById<ImageView>(R.id.third_imageview)

    override fun bind(formatType: FormatType, content: ContentLight, historyState: HistoryState) {

        super.bind(formatType, content, historyState)

        // Each flag stays false unless its slot is filled during this call. The reset block at the
        // end of bind depends on them.
        var isMainImageLoaded = false
        var isSecondImageLoaded = false
        var isThirdImageLoaded = false
        var isImageCounterVisible = false

        val images = content.images
        if (images?.images != null && images.images.isNotEmpty()) {
            val firstImage = images.images.first()
            // The first image uses the large-display URL. A null entry or an empty url leaves the
            // main slot to the fallback below.
            if (firstImage?.url?.isNotEmpty() == true) {
                ImageLoadingUtils.loadImageFromUrl(mainImageView, ImageUtils.getUrlForBigDisplay(firstImage.url), R.drawable.sh_placeholder, ImageView.ScaleType.CENTER_CROP)
                firstImage.caption?.let { mainImageView.contentDescription = it }
                isMainImageLoaded = true
            }
            // The second and third slots load small-display URLs. They are reached only when the
            // list is long enough, and a null or empty entry is skipped the same way.
            if (images.images.size >= 2) {
                val secondImage = images.images[1]
                if (secondImage?.url?.isNotEmpty() == true) {
                    ImageLoadingUtils.loadImageFromUrl(secondImageView, ImageUtils.getUrlForSmallDisplay(secondImage.url), R.drawable.sh_placeholder, ImageView.ScaleType.CENTER_CROP)
                    secondImage.caption?.let { secondImageView.contentDescription = it }
                    isSecondImageLoaded = true
                }
                if (images.images.size >= 3) {
                    val thirdImage = images.images[2]
                    if (thirdImage?.url?.isNotEmpty() == true) {
                        ImageLoadingUtils.loadImageFromUrl(thirdImageView, ImageUtils.getUrlForSmallDisplay(thirdImage.url), R.drawable.sh_placeholder, ImageView.ScaleType.CENTER_CROP)
                        thirdImage.caption?.let { thirdImageView.contentDescription = it }
                        isThirdImageLoaded = true
                    }
                }
            }

            // Number of images beyond the three displayed ones
            val imageCounterValue = images.numberOfImages - 3
            // The counter uses numberOfImages rather than the list size. With numberOfImages 5 it
            // shows "+ 2". With 3 or fewer, the value is zero or negative and the counter stays
            // unset here.
            if (imageCounterValue > 0) {
                imageCounterTextView.visibility = View.VISIBLE
                imageCounterTextView.text = "+ $imageCounterValue"
                isImageCounterVisible = true
            }
        }
        // Fallback for the main slot: the content's single image at large size, or else the
        // placeholder stretched with FIT_XY.
        if (!isMainImageLoaded) {
            if (content.image?.url?.isNotEmpty() == true) {
                ImageLoadingUtils.loadImageFromUrl(mainImageView, ImageUtils.getUrlForBigDisplay(content.image!!.url), R.drawable.sh_placeholder, ImageView.ScaleType.CENTER_CROP)
            } else {
                mainImageView.scaleType = ImageView.ScaleType.FIT_XY
                mainImageView.setImageResource(R.drawable.sh_placeholder)
            }
        }

        // Unused slots are cleared to transparent so a recycled row does not show images bound for
        // a previous item.
        if (!isSecondImageLoaded) {
            secondImageView.setImageResource(android.R.color.transparent)
        }
        if (!isThirdImageLoaded) {
            thirdImageView.setImageResource(android.R.color.transparent)
        }
        // INVISIBLE hides the counter but keeps its layout space, unlike GONE.
        if (!isImageCounterVisible) {
            imageCounterTextView.visibility = View.INVISIBLE
        }
    }

}
