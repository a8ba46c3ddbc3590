/*
 * Decodes the location search response. LocationDeserializer is registered so that each Location
 * in the list is built by it rather than by Gson's reflective default.
 */
package com.e_i.presse.webservice.pso

import com.e_i.presse.businessmodel.pso.`object`.Location
import com.e_i.presse.core.webservice.JsonParserBase
import com.e_i.presse.webservice.pso.deserializers.LocationDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class LocationParser : JsonParserBase<LocationResponse>() {

    override fun createGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(Location::class.java, LocationDeserializer())
            .create()
    }

    override fun getWSResponseClass(): Class<LocationResponse> {
        return LocationResponse::class.java
    }
}
