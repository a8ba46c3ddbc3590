/*
 * Standard promo product cell: an EditionViewHolder inflated from kiosk_promo_product_layout. Its
 * button taps go to the given listener, which KioskPromoAdapter supplies as itself.
 */
package com.e_i.presse.view.contentlist.viewholder.kioskpromo

import android.view.View
import android.view.ViewGroup
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.kiosk.viewholders.EditionViewHolder

internal class KioskPromoProductViewHolder(
    view: View,
    listener: EditionViewHolder.EditionViewHolderListener
) : EditionViewHolder(view, listener) {

    companion object {

        fun newInstance(
            parent: ViewGroup,
            listener: EditionViewHolder.EditionViewHolderListener
        ): KioskPromoProductViewHolder = KioskPromoProductViewHolder(
            ViewUtils.inflateView(parent, R.layout.kiosk_promo_product_layout),
            listener
        )
    }
}
