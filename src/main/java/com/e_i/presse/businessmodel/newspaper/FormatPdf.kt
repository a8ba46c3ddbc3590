package com.e_i.presse.businessmodel.newspaper

/*
 * Format e-i Presse (with possible Page downloads) for DatedEdition.
 */
class FormatPdf(
        isRestrictedByResource: Boolean,
        isUserGrantedAccess: Boolean,
        val key: String,
        val numberOfAvailablePages: Int,
        val size: Int,
        val books: List<Book>?, // may be null
        val webUrl: String? = null
) : FormatBase(isRestrictedByResource, isUserGrantedAccess) {
    /**
     * Restriction argument maps to isRequiresResourceToBeViewed; webUrl defaults to null when
     * omitted.
     */
    companion object {
        const val serialVersionUID = 9107608764450128936L
    }
}
