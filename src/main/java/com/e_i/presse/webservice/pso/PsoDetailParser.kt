/*
 * Builds the Gson that decodes a PSO detail response. PsoDetailDeserializer handles the root
 * PsoDetail. LeisureEvent, Filter and DfpTargeting each get their own deserializer, so any value
 * of those types decoded through this Gson uses it.
 */
package com.e_i.presse.webservice.pso

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.pso.PsoDetail
import com.e_i.presse.businessmodel.pso.`object`.Filter
import com.e_i.presse.businessmodel.pso.`object`.LeisureEvent
import com.e_i.presse.core.webservice.JsonParserBase
import com.e_i.presse.webservice.editorial.contentlist.deserializers.DfpTargetingDeserializer
import com.e_i.presse.webservice.pso.deserializers.FilterDeserializer
import com.e_i.presse.webservice.pso.deserializers.LeisureEventDeserializer
import com.e_i.presse.webservice.pso.deserializers.PsoDetailDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class PsoDetailParser : JsonParserBase<PsoDetailResponse>() {

    /**
     * DfpTargetingDeserializer comes from the editorial content list package, so a change there
     * also changes how the targeting in detail responses is read.
     */
    override fun createGson(): Gson = GsonBuilder()
            .registerTypeAdapter(PsoDetail::class.java, PsoDetailDeserializer())
            .registerTypeAdapter(LeisureEvent::class.java, LeisureEventDeserializer())
            .registerTypeAdapter(Filter::class.java, FilterDeserializer())
            .registerTypeAdapter(DfpTargeting::class.java, DfpTargetingDeserializer())
            .create()

    override fun getWSResponseClass(): Class<PsoDetailResponse> {
        return PsoDetailResponse::class.java
    }
}
