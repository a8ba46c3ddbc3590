/*
 * Feeds a horizontal promo list to RecyclerView. Each KioskPromoItemBase subclass maps to a view
 * type, onCreateViewHolder builds the matching holder, and onBindViewHolder fills it and wires its
 * clicks. Product holders get this adapter as their EditionViewHolderListener, and every event
 * goes out through the adapter's own Listener, so the owner hears product, cancel and go-to-kiosk
 * taps in one place. The list starts empty until setItems fills it.
 */
package com.e_i.presse.view.contentlist.viewholder.kioskpromo

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.view.kiosk.viewholders.EditionViewHolder

internal class KioskPromoAdapter(
    private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), EditionViewHolder.EditionViewHolderListener {


companion object {
    const val HIGHLIGHTED_PRODUCT_TYPE = 0
    const val PRODUCT_TYPE = 1
    const val MORE_TYPE = 2
}

interface Listener {

    fun userHasClickedOnProduct(position: Int)
    fun userHasClickedOnCancelButton(position: Int)
    fun userHasClickedOnGoToKiosk(buttonText: String)

}

private val items = mutableListOf<KioskPromoItemBase>()

/**
 * KioskPromoHighlightedProductItem must be tested before KioskPromoProductItem because it
 * subclasses it; in the other order, highlighted entries would get PRODUCT_TYPE.
 */
override fun getItemViewType(position: Int): Int =
    when (items[position]) {
        is KioskPromoHighlightedProductItem -> HIGHLIGHTED_PRODUCT_TYPE
        is KioskPromoProductItem -> PRODUCT_TYPE
        is KioskPromoMoreItem -> MORE_TYPE
        else -> super.getItemViewType(position)
    }

override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (holder) {
        is EditionViewHolder -> {
            // A highlighted item also passes the is KioskPromoProductItem check, so both product
            // layouts are bound by this branch.
            when (val item = items[position]) {
                is KioskPromoProductItem -> {
                    holder.bind(item.product)
                    holder.itemView.setOnClickListener {
                        // adapterPosition is read at click time, so the index is the item's
                        // current place, with the highlighted entry counted as 0.
                        listener.userHasClickedOnProduct(holder.adapterPosition)
                    }
                }
            }
        }
        is KioskPromoMoreViewHolder -> {
            holder.itemView.setOnClickListener {
                listener.userHasClickedOnGoToKiosk(holder.buttonText)
            }
        }
    }
}

override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when (viewType) {
        HIGHLIGHTED_PRODUCT_TYPE -> KioskPromoHighlightedProductViewHolder.newInstance(parent, this)
        PRODUCT_TYPE -> KioskPromoProductViewHolder.newInstance(parent, this)
        MORE_TYPE -> KioskPromoMoreViewHolder.newInstance(parent)
        else -> KioskPromoMoreViewHolder.newInstance(parent)
    }
}

override fun getItemCount() = items.size

@SuppressLint("NotifyDataSetChanged")
fun setItems(items: List<KioskPromoItemBase>) {
    this.items.clear()
    this.items.addAll(items)

    notifyDataSetChanged()
}

@SuppressLint("NotifyDataSetChanged")
fun redraw() {
    notifyDataSetChanged()
}

// region EditionViewHolderListener
override fun userHasClickedOnUpdateButton(position: Int) {
    // Update and download taps are both reported to the owner as a product click, the same as
    // tapping the card.
    listener.userHasClickedOnProduct(position)
}

override fun userHasClickedOnDownloadButton(position: Int) {
    listener.userHasClickedOnProduct(position)
}

override fun userHasClickedOnCancelButton(position: Int) {
    listener.userHasClickedOnCancelButton(position)
}
// endregion

}
