/*
 * Hosts the promo carousel inside a content list. The init block gives the inner RecyclerView a
 * horizontal layout, the adapter, item spacing and a one-shot scroll listener. bind turns
 * KioskPromoData into adapter items. As the adapter's Listener, this holder forwards each tap to
 * its own Listener under kiosk-promo names, with positions unchanged, so index 0 is the
 * highlighted product.
 */
package com.e_i.presse.view.contentlist.viewholder.kioskpromo

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.e_i.presse.R
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.extensions._toPixelFromDp
import com.e_i.presse.helpers.kiosk.KioskPromoHelper
import com.e_i.presse.view.utils.SmartItemDecoration

internal class KioskPromoViewHolder private constructor(
    view: View,
    private val listener: Listener
) :
    RecyclerView.ViewHolder(view),
    KioskPromoAdapter.Listener {

companion object {

    fun newInstance(parent: ViewGroup, listener: Listener): KioskPromoViewHolder =
        KioskPromoViewHolder(
            ViewUtils.inflateView(parent, R.layout.kiosk_promo_layout),
            listener
        )
}

//region variables
private val recyclerView: RecyclerView? = itemView.findViewById(R.id.rv_products)
/**
 * Declared after recyclerView and before init, so both exist when the init block runs; it receives
 * this holder as its listener.
 */
private val adapter = KioskPromoAdapter(listener = this)
//endregion

//region initialization
init {
    // If the layout has no rv_products view, every setup step here is skipped through the safe
    // calls.
    recyclerView?.layoutManager = LinearLayoutManager(
        itemView.context,
        LinearLayoutManager.HORIZONTAL,
        false
    )

    recyclerView?.adapter = adapter

    recyclerView?.addItemDecoration(
        SmartItemDecoration(
            itemView.resources.getDimensionPixelOffset(R.dimen.content_list_horizontal_margin),
            16._toPixelFromDp(itemView.context),
            itemView.resources.getDimensionPixelOffset(R.dimen.content_list_horizontal_margin),
        )
    )

    recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            // The offset is checked only when the scroll state changes, not on every scrolled
            // pixel. A drag that settles at offset 150 reports; one that settles at 80 does not.
            val offset = recyclerView.computeHorizontalScrollOffset()

            if (offset >= 100) {
                listener.userHasScrolled()

                // The listener removes itself, so userHasScrolled fires at most once per holder.
                this@KioskPromoViewHolder.recyclerView?.removeOnScrollListener(this)
            }
        }
    })
}
//endregion

//region KioskPromoHelper
fun bind(kioskPromoData: KioskPromoHelper.KioskPromoData?) {
    // A null argument leaves the current items in place. Otherwise the list is rebuilt as the
    // highlighted product, then the additional products, then the more item, so 3 extras give 5
    // entries.
    kioskPromoData?.let {
        val items = mutableListOf<KioskPromoItemBase>()

        items.add(KioskPromoHighlightedProductItem(it.highlightedProductItem))
        items.addAll(it.additionalProductItems.map { product -> KioskPromoProductItem(product) })
        items.add(KioskPromoMoreItem())

        adapter.setItems(items)
    }
}
//endregion

//region KioskPromoAdapter.Listener
override fun userHasClickedOnGoToKiosk(buttonText: String) {
    listener.userHasClickedOnKioskPromoGoToKiosk(buttonText)
}

override fun userHasClickedOnCancelButton(position: Int) {
    listener.userHasClickedOnKioskPromoItemCancelButton(position)
}

override fun userHasClickedOnProduct(position: Int) {
    listener.userHasClickedOnKioskPromoProduct(position)
}
//endregion

interface Listener {

    fun userHasClickedOnKioskPromoProduct(position: Int)
    fun userHasClickedOnKioskPromoItemCancelButton(position: Int)
    fun userHasClickedOnKioskPromoGoToKiosk(buttonText: String)

    fun userHasScrolled()
}
}
