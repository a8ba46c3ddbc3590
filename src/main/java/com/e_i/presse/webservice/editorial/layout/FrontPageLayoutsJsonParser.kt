/*
 * Parser for the home-page list. It builds a Gson that knows both custom adapters, so page objects
 * go to FrontPageLayoutsDeserializer and their nested blocks go to BlockLayoutDeserializer, and it
 * maps the reply onto FrontPageLayoutsResponse.
 */
package com.e_i.presse.webservice.editorial.layout

import com.e_i.presse.businessmodel.editorial.layout.BlockLayoutBase
import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout
import com.e_i.presse.core.webservice.JsonParserBase
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class FrontPageLayoutsJsonParser : JsonParserBase<FrontPageLayoutsResponse>() {

    /**
     * Both adapters must be registered on the same Gson, because the page adapter resolves blocks
     * through this Gson's context.
     */
    override fun createGson(): Gson {
        return GsonBuilder()
                .registerTypeAdapter(FrontPageLayout::class.java, FrontPageLayoutsDeserializer())
                .registerTypeAdapter(BlockLayoutBase::class.java, BlockLayoutDeserializer())
                .create()
    }

    override fun getWSResponseClass(): Class<FrontPageLayoutsResponse> {
        return FrontPageLayoutsResponse::class.java
    }

}
