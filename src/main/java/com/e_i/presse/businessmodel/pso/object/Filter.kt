/*
 * A labelled filter with an optional link and optional nested sub-filters.
 */
package com.e_i.presse.businessmodel.pso.`object`

class Filter(
        val label: String,
        val url: String?,
        val subFilters: List<Filter>? = null
) {
    /**
     * Equal only when label, url and the nested subFilters all match.
     */
    override fun equals(other: Any?): Boolean =
            other is Filter && label == other.label && url == other.url && subFilters == other.subFilters
}
