/*
 * Fills one product card with two price lines, a radio button that mirrors the product's selected
 * flag, and a background colour chosen from that flag and the theme. The adapter creates holders
 * through newInstance and calls bind for each position. Taps on the radio button are forwarded to
 * the card, so the card's click listener handles them.
 */
package com.e_i.presse.view.purchase

import android.view.ViewGroup
import android.widget.RadioButton

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.R
import com.e_i.presse.businessmodel.purchase.Product
import com.e_i.presse.businessmodel.purchase.ProductTheme
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.view.common.CustomTextView

import kotlin.jvm.JvmStatic

class InAppProductInformationViewHolder private constructor(private val view: CardView) : RecyclerView.ViewHolder(view) {
    private val openingPriceTextView: CustomTextView = itemView.findViewById(R.id.opening_price_textview)
    private val recurringPriceTextView: CustomTextView = itemView.findViewById(R.id.recurring_price_textview)
    private val radioButton: RadioButton = itemView.findViewById(R.id.radiobtn)

    fun bind(product: Product?, theme: ProductTheme) {
        // A null product leaves the card as it was, including text and colour from an earlier
        // bind.
        if (product != null) {
            openingPriceTextView.text = product.promotionPrice + " " + product.promotionLength
            recurringPriceTextView.text = "puis " + product.recurringPrice + " " + product.recurringLength
            if (product.selected) {
                val color: Int
                // A selected card gets blue or red for the two white themes and a shared selected
                // colour for every other theme.
                color = when (theme) {
                    ProductTheme.WHITE_BLUE -> R.color.purchase_theme_blue_background
                    ProductTheme.WHITE_RED -> R.color.purchase_theme_red_background
                    else -> R.color.purchase_product_selected
                }
                view.setBackgroundColor(ContextCompat.getColor(view.context, color))
            } else {
                val color: Int
                // An unselected card uses one colour for the seven seasonal and promotional themes
                // listed, a dark one for BLACK and GREEN, and a light one otherwise.
                color = when (theme) {
                    ProductTheme.LUCK, ProductTheme.WINTER_SALES, ProductTheme.GIFT_CARD, ProductTheme.SUMMER, ProductTheme.BACK_TO_SCHOOL, ProductTheme.FLASH_SALES, ProductTheme.CHRISTMAS -> R.color.purchase_product_unselected_new
                    ProductTheme.BLACK, ProductTheme.GREEN -> R.color.purchase_product_unselected_dark
                    else -> R.color.purchase_product_unselected_light
                }
                view.setBackgroundColor(ContextCompat.getColor(view.context, color))
            }
            radioButton.isChecked = product.selected
            // The card is the holder's itemView, so performClick runs the listener the adapter set
            // on it, and a tap on the radio button takes the same path as a tap on the card.
            radioButton.setOnClickListener { view.performClick() }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(parent: ViewGroup): InAppProductInformationViewHolder {
            // The layout's root must be a CardView, or the cast throws ClassCastException.
            val cardView = ViewUtils.inflateView(parent,
                    R.layout.in_app_product_information_list_item_layout) as CardView
            return InAppProductInformationViewHolder(cardView)
        }
    }
}
