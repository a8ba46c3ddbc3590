/*
 * Search criteria where every field defaults to false or null, so callers can pass any subset by
 * name.
 */
package com.e_i.presse.businessmodel.pso.`object`

import java.util.Date

class SearchParameters(
        val extended: Boolean = false,
        val categoryKey: String? = null,
        val locationKey: String? = null,
        val locationLabel: String? = null,
        val startDate: Date? = null,
        val endDate: Date? = null,
        val text: String? = null,
        val pageSize: Int? = null
) {
    /**
     * locationLabel and pageSize are left out, so parameters that differ only in these compare
     * equal, for example the same locationKey with another label.
     */
    override fun equals(other: Any?): Boolean {
        if (other is SearchParameters) {
            // Dates are compared with Date.equals, so they must match to the millisecond.
            return extended == other.extended &&
                    categoryKey == other.categoryKey &&
                    locationKey == other.locationKey &&
                    startDate == other.startDate &&
                    endDate == other.endDate &&
                    text == other.text
        } else {
            return false
        }
    }
}
