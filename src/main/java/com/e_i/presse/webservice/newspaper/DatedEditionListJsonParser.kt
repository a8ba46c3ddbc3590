/*
 * Parses the product-list response into DatedEditionListResponse with a Gson that sends
 * KioskProducts values to DatedEditionListDeserializer instead of reflection.
 */
package com.e_i.presse.webservice.newspaper

import com.e_i.presse.businessmodel.newspaper.KioskProducts
import com.e_i.presse.core.webservice.JsonParserBase
import com.google.gson.Gson
import com.google.gson.GsonBuilder

internal class DatedEditionListJsonParser : JsonParserBase<DatedEditionListResponse>() {

    override fun getWSResponseClass(): Class<DatedEditionListResponse> {
        return DatedEditionListResponse::class.java
    }

    /**
     * Registration is by exact class, so only values typed KioskProducts use this deserializer.
     */
    override fun createGson(): Gson {
        return GsonBuilder()
                .registerTypeAdapter(KioskProducts::class.java, DatedEditionListDeserializer())
                .create()
    }
}
