/*
 * Common type for every entry the promo adapter can show.
 */
package com.e_i.presse.view.contentlist.viewholder.kioskpromo

internal open class KioskPromoItemBase
