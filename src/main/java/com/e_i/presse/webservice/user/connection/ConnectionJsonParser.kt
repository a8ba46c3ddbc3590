package com.e_i.presse.webservice.user.connection

import com.e_i.presse.core.webservice.JsonParserBase
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class ConnectionJsonParser : JsonParserBase<ConnectionResponse>() {
    override fun getWSResponseClass(): Class<ConnectionResponse> {
        return ConnectionResponse::class.java
    }

    override fun createGson(): Gson {
        return GsonBuilder()
                .registerTypeAdapter(ConnectionDto::class.java, ConnectionDtoDeserializer())
                .create()
    }
}
