/*
 * Holds an edition's Evdarix download and web URLs; the restriction flag is passed on as
 * FormatBase's requires-resource flag.
 */
package com.e_i.presse.businessmodel.newspaper

/*
 * Format Evdarix for a DatedEdition.
 */
class FormatEvdarix(
        isRestrictedByResource: Boolean,
        isUserGrantedAccess: Boolean,
        val downloadUrl: String,
        val webUrl: String
) : FormatBase(isRestrictedByResource, isUserGrantedAccess) {
    companion object {
        const val serialVersionUID = 7344176999418814207L
    }
}
