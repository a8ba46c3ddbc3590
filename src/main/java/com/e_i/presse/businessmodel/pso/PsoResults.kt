/*
 * Holds a list of light events, an overall result count, a title, optional search parameters and
 * adjusted ad targeting.
 */
package com.e_i.presse.businessmodel.pso

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.pso.`object`.LeisureEventLight
import com.e_i.presse.businessmodel.pso.`object`.SearchParameters
import com.e_i.presse.core.datasource.ListWithTotalSize
import com.e_i.presse.helpers.dfpads.AdHelper

/**
 * Events and totalResultNumber go to ListWithTotalSize as separate values, so the total can differ
 * from events.size.
 */
class PsoResults(
        events: List<LeisureEventLight>,
        totalResultNumber: Int,
        val title: String,
        val searchParameters: SearchParameters?,
        rawDfpTargeting: DfpTargeting?
) : ListWithTotalSize<LeisureEventLight>(events, totalResultNumber) {
    /**
     * Passes true where PsoDetail passes false, so the two targeting results can differ.
     */
    val dfpTargeting = AdHelper.updateTargetingForPso(rawDfpTargeting, true)
}
