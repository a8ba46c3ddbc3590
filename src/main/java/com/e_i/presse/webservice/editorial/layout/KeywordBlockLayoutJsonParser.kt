/*
 * Parser for the keyword-block reply. It registers KeywordBlockLayoutDeserializer for each
 * KeywordBlockLayout in the list and maps the whole reply onto KeywordBlockLayoutResponse.
 */
package com.e_i.presse.webservice.editorial.layout

import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.core.webservice.JsonParserBase
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class KeywordBlockLayoutJsonParser : JsonParserBase<KeywordBlockLayoutResponse>() {

    override fun createGson(): Gson {
        return GsonBuilder()
                .registerTypeAdapter(KeywordBlockLayout::class.java, KeywordBlockLayoutDeserializer())
                .create()
    }

    override fun getWSResponseClass(): Class<KeywordBlockLayoutResponse> {
        return KeywordBlockLayoutResponse::class.java
    }

}
