/*
 * Shows the first promo product in a larger layout. It reuses the EditionViewHolder binding, then
 * reloads the caption image from a reformatted URL.
 */
package com.e_i.presse.view.contentlist.viewholder.kioskpromo

import android.view.View
import android.view.ViewGroup
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._toPixelFromDp
import com.e_i.presse.view.kiosk.viewholders.EditionViewHolder
import com.e_i.presse.view.kiosk.viewobjects.EditionElement
import com.e_i.presse.view.utils.ImageLoadingUtils

internal class KioskPromoHighlightedProductViewHolder(
    view: View,
    listener: EditionViewHolder.EditionViewHolderListener
) : EditionViewHolder(view, listener) {

companion object {

    private const val PATTERN = "JNU_03"

    fun newInstance(
        parent: ViewGroup,
        listener: EditionViewHolder.EditionViewHolderListener
    ): KioskPromoHighlightedProductViewHolder = KioskPromoHighlightedProductViewHolder(
        ViewUtils.inflateView(parent, R.layout.kiosk_promo_highlighted_product_layout),
        listener
    )
}

override fun bind(edition: EditionElement) {
    // This runs first, so the image and content description set below come after whatever the base
    // bind sets.
    super.bind(edition)

    // Swap the second-to-last path segment of the image URL for the highlighted format
    val idx = edition.imageUrl.split("/")
    // imageUrl must contain at least one "/", or the index is -1 and this throws. For
    // "h/p/A/x.jpg" the split gives 4 parts and from is "A".
    val from = idx[idx.size-2]
    val to = PATTERN
    // replace swaps every occurrence of from in the whole URL, not only that path segment.
    val splitUrl = edition.imageUrl.replace(from, to)

    ImageLoadingUtils.loadImageResizeAndCropFromTop(
        caption,
        caption.layoutParams.width._toPixelFromDp(itemView.context),
        caption.layoutParams.height._toPixelFromDp(itemView.context),
        splitUrl,
        R.drawable.sh_placeholder
    )
    caption.contentDescription = edition.text
}
}
