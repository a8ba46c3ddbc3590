/*
 * A data-less kiosk promotion row whose equality comes unchanged from ItemBase.
 */
package com.e_i.presse.repository.content.`object`

class KioskPromoItem : ItemBase()
