/*
 * Supplies a Gson that decodes each InAppPageInformation with InAppPageInformationDeserializer,
 * and names InAppPageInformationResponse as the type the whole reply is read into.
 */
package com.e_i.presse.webservice.purchase

import com.e_i.presse.businessmodel.purchase.InAppPageInformation
import com.e_i.presse.core.webservice.JsonParserBase
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class InAppPageInformationParser : JsonParserBase<InAppPageInformationResponse>() {
    override fun createGson(): Gson {
        return GsonBuilder().registerTypeAdapter(InAppPageInformation::class.java, InAppPageInformationDeserializer()).create()
    }

    override fun getWSResponseClass(): Class<InAppPageInformationResponse> {
        return InAppPageInformationResponse::class.java
    }
}
