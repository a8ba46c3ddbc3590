/*
 * Gives JsonParserBase the response class to build and a Gson that reads ApplicationVersionState
 * through ApplicationVersionStateDeserializer.
 */
package com.e_i.presse.webservice.checkversion

import com.e_i.presse.businessmodel.ApplicationVersionState
import com.e_i.presse.core.webservice.JsonParserBase
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class CheckVersionJsonParser : JsonParserBase<CheckVersionResponse>() {

    override fun getWSResponseClass(): Class<CheckVersionResponse>
    {
        return CheckVersionResponse::class.java
    }


    /**
     * Without this adapter, Gson would map ApplicationVersionState by its field names instead of
     * the status, url and message rules.
     */
    override fun createGson(): Gson {
        return GsonBuilder()
                .registerTypeAdapter(ApplicationVersionState::class.java, ApplicationVersionStateDeserializer())
                .create()
    }


}
