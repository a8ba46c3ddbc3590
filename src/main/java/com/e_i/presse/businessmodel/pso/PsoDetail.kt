/*
 * Bundles one leisure event with its category filters, location filters and adjusted ad targeting.
 */
package com.e_i.presse.businessmodel.pso

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.pso.`object`.Filter
import com.e_i.presse.businessmodel.pso.`object`.LeisureEvent
import com.e_i.presse.helpers.dfpads.AdHelper

class PsoDetail(
        val event: LeisureEvent,
        val categoryFilters: List<Filter>,
        val locationFilters: List<Filter>,
        rawDfpTargeting: DfpTargeting?
) {
    /**
     * Targeting is adjusted once at construction with the flag false, where PsoResults passes
     * true.
     */
    val dfpTargeting = AdHelper.updateTargetingForPso(rawDfpTargeting, false)
}
