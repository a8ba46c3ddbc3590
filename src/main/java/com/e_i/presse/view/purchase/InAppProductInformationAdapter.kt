/*
 * Shows purchasable products in a RecyclerView and tracks which one is selected. The owner
 * supplies the products and a theme, and each bind passes a product and the theme to its holder. A
 * tap on an item reports the product id to the Listener first, then moves the selection to that
 * item.
 */
package com.e_i.presse.view.purchase

import android.annotation.SuppressLint
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.businessmodel.purchase.Product
import com.e_i.presse.businessmodel.purchase.ProductTheme

class InAppProductInformationAdapter : RecyclerView.Adapter<InAppProductInformationViewHolder> {
    private val listener: Listener
    private val products: MutableList<Product> = ArrayList()
    /**
     * Must be set through setTheme before the first bind, because onBindViewHolder reads it and an
     * unset lateinit property throws.
     */
    private lateinit var theme: ProductTheme

    interface Listener {
        fun userHasClickedOnProduct(productId: String?)
    }

    constructor(listener: Listener) : super() {
        this.listener = listener
    }

    fun setTheme(theme: ProductTheme) {
        this.theme = theme
    }

    @SuppressLint("NotifyDataSetChanged")
    fun changeSelected(position: Int) {
        if (!products.isEmpty()) {
            val listSize = products.size
            for (i in 0 until listSize) {
                // Only the item at position is marked. For three products and position 1 the flags
                // become false, true, false, and a position outside the list clears them all.
                products[i].selected = i == position
            }
            notifyDataSetChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setProductDescriptions(productList: List<Product>?) {
        // A null or empty list leaves the current products and display unchanged.
        if (productList?.isNotEmpty() == true) {
            products.clear()
            // Only references are copied, so setting the selected flag later changes the caller's
            // Product objects too.
            products.addAll(productList)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InAppProductInformationViewHolder {
        return InAppProductInformationViewHolder.newInstance(parent)
    }

    override fun onBindViewHolder(holder: InAppProductInformationViewHolder, position: Int) {
        val product = products[position]
        holder.bind(product, theme)
        holder.itemView.setOnClickListener {
            listener.userHasClickedOnProduct(product.id)
            changeSelected(holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int {
        return products.size
    }
}
