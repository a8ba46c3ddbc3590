/*
 * Describes one purchasable product, with its promotion and recurring prices and lengths kept as
 * strings. The prices and the selection flag are mutable, and the optional tag data is read by
 * Gson from a renamed JSON key.
 */
package com.e_i.presse.businessmodel.purchase

import com.google.gson.annotations.SerializedName

class Product(
    val id: String,
    var promotionPrice: String,
    var recurringPrice: String,
    val promotionLength: String,
    val recurringLength: String,
    var selected: Boolean,
    @SerializedName("pianoTag") val tagInformation: TagInformation?
) {

    /**
     * Gson fills each field from the snake_case JSON key in its annotation. The field price
     * includes tax and priceTaxFree excludes it.
     */
    class TagInformation(
        @SerializedName("product_id") val id: String,
        @SerializedName("product") val product: String,
        @SerializedName("product_brand") val brand: String,
        @SerializedName("product_pricetaxincluded") val price: Double,
        @SerializedName("product_pricetaxfree") val priceTaxFree: Double,
        @SerializedName("product_category1") val category1: String,
        @SerializedName("product_category2") val category2: String,
        @SerializedName("product_category3") val category3: String,
        @SerializedName("product_variant") val variant: String,
        @SerializedName("product_discount") val discount: Boolean,
        @SerializedName("product_currency") val currency: String

    )
}
