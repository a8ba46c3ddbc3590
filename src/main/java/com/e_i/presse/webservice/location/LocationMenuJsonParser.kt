/*
 * Supplies the parser base with a Gson that routes CityWithAreaDto through
 * LocationMenuDeserializer and Keyword through KeywordDeserializer. The Keyword adapter matters
 * because LocationMenuDeserializer parses each city's keywords through the same Gson context.
 */
package com.e_i.presse.webservice.location

import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.core.webservice.JsonParserBase
import com.e_i.presse.webservice.editorial.contentdetail.deserializers.KeywordDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class LocationMenuJsonParser: JsonParserBase<LocationMenuResponse>() {

    override fun getWSResponseClass(): Class<LocationMenuResponse> {
        return LocationMenuResponse::class.java
    }

    override fun createGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(CityWithAreaDto::class.java, LocationMenuDeserializer())
            .registerTypeAdapter(Keyword::class.java, KeywordDeserializer())
            .create()
    }
}
