/*
 * Holds the closing go-to-kiosk cell. buttonText is read once, at construction, from tv_more_text
 * and is empty if the view or its text is missing. Later changes to that text are not seen.
 */
package com.e_i.presse.view.contentlist.viewholder.kioskpromo

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils

internal class KioskPromoMoreViewHolder(view: View) :
    RecyclerView.ViewHolder(view) {

    companion object {

        fun newInstance(parent: ViewGroup): KioskPromoMoreViewHolder =
            KioskPromoMoreViewHolder(
                ViewUtils.inflateView(parent, R.layout.kiosk_promo_more_layout)
            )
    }

    val buttonText: String =
        itemView.findViewById<TextView?>(R.id.tv_more_text)?.text?.toString().orEmpty()
}
