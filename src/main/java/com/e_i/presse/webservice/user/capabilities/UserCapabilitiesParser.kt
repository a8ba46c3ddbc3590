package com.e_i.presse.webservice.user.capabilities

import com.e_i.presse.businessmodel.UserCapabilities
import com.e_i.presse.core.webservice.JsonParserBase
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class UserCapabilitiesParser : JsonParserBase<UserCapabilitiesResponse>() {
    override fun getWSResponseClass(): Class<UserCapabilitiesResponse> {
        return UserCapabilitiesResponse::class.java
    }

    override fun createGson(): Gson {
        return GsonBuilder()
                .registerTypeAdapter(UserCapabilities::class.java, UserCapabilitiesDeserializer())
                .create()
    }
}
