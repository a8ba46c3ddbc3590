/*
 * Promo entry that carries one EditionElement, bound by EditionViewHolder subclasses.
 */
package com.e_i.presse.view.contentlist.viewholder.kioskpromo

import com.e_i.presse.view.kiosk.viewobjects.EditionElement

internal open class KioskPromoProductItem(val product: EditionElement) : KioskPromoItemBase()
