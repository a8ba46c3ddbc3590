/*
 * Serializable kiosk content: an optional highlighted edition, editions grouped per Universe in
 * insertion order, and an optional favorite edition code.
 */
package com.e_i.presse.businessmodel.newspaper

import java.io.Serializable
import java.util.LinkedHashMap

/*
 * Product container for the kiosk.
 */
class KioskProducts(
        val highlightEdition: DatedEdition?,
        val universeMap: LinkedHashMap<Universe, List<DatedEdition>>,
        val favoriteEditionCode: String?
) : Serializable {
    companion object {
        const val serialVersionUID = 6602672345961290139L
    }
}
