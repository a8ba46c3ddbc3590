/*
 * Supplies the Gson setup and target class for RateResponse parsing; every RateCampaign goes
 * through RateDeserializer, so a campaign that fails its checks comes back as null.
 */
package com.e_i.presse.webservice.rate

import com.e_i.presse.businessmodel.RateCampaign
import com.e_i.presse.core.webservice.JsonParserBase
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Parse json webservice expected result.
 * Converts json response into a RateResponse.
 */
class RateJsonParser : JsonParserBase<RateResponse>() {
    override fun createGson(): Gson {
        return GsonBuilder()
                .registerTypeAdapter(RateCampaign::class.java, RateDeserializer())
                .create()
    }

    override fun getWSResponseClass(): Class<RateResponse> {
        return RateResponse::class.java
    }
}
