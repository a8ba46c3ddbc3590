/*
 * Parses the town search response into ElectionTownSearchResponse, using a Gson that routes every
 * ElectionTown through ElectionTownSearchDeserializer.
 */
package com.e_i.presse.webservice.election

import com.e_i.presse.businessmodel.ElectionTown
import com.e_i.presse.core.webservice.JsonParserBase
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class ElectionTownSearchParser : JsonParserBase<ElectionTownSearchResponse>() {

    override fun getWSResponseClass(): Class<ElectionTownSearchResponse>
        = ElectionTownSearchResponse::class.java

    /**
     * Each call builds a new Gson with this single type adapter registered.
     */
    override fun createGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(ElectionTown::class.java, ElectionTownSearchDeserializer())
            .create()
    }
}
