/*
 * Immutable content for an in-app purchase page: titles, description lines, theme, optional end
 * date, image and offered products.
 */
package com.e_i.presse.businessmodel.purchase

import java.util.Date

class InAppPageInformation(
    val title: String?,
    val subtitle: String?,
    val description: List<String>?,
    val theme: ProductTheme,
    val end: Date?,
    val promoteText: String?,
    val image: String?,
    val products: List<Product>?
)
