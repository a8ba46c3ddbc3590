/*
 * Builds the Gson that decodes PSO search results. PsoResultsDeserializer handles the root object.
 * LeisureEventLight, SearchParameters and DfpTargeting each have their own deserializer for values
 * of those types read through this Gson.
 */
package com.e_i.presse.webservice.pso

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.pso.PsoResults
import com.e_i.presse.businessmodel.pso.`object`.LeisureEventLight
import com.e_i.presse.businessmodel.pso.`object`.SearchParameters
import com.e_i.presse.core.webservice.JsonParserBase
import com.e_i.presse.webservice.editorial.contentlist.deserializers.DfpTargetingDeserializer
import com.e_i.presse.webservice.pso.deserializers.LeisureEventLightDeserializer
import com.e_i.presse.webservice.pso.deserializers.PsoResultsDeserializer
import com.e_i.presse.webservice.pso.deserializers.SearchParametersDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class PsoResultsParser : JsonParserBase<PsoResultsResponse>() {

    /**
     * Search results register LeisureEventLight where the detail parser registers LeisureEvent.
     * DfpTargetingDeserializer is shared with the editorial content list package and with
     * PsoDetailParser, so a change to it affects all three.
     */
    override fun createGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(PsoResults::class.java, PsoResultsDeserializer())
            .registerTypeAdapter(LeisureEventLight::class.java, LeisureEventLightDeserializer())
            .registerTypeAdapter(SearchParameters::class.java, SearchParametersDeserializer())
            .registerTypeAdapter(DfpTargeting::class.java, DfpTargetingDeserializer())
            .create()
    }

    override fun getWSResponseClass(): Class<PsoResultsResponse> {
        return PsoResultsResponse::class.java
    }
}
