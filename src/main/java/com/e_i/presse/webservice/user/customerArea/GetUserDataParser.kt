/*
 * Parses the JSON response into GetUserDataResponse with a Gson instance that sends every
 * UserDataDto through UserDataDtoDeserializer rather than mapping its fields by reflection.
 */
package com.e_i.presse.webservice.user.customerArea

import com.e_i.presse.core.webservice.JsonParserBase
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class GetUserDataParser : JsonParserBase<GetUserDataResponse>() {
    override fun getWSResponseClass(): Class<GetUserDataResponse> {
        return GetUserDataResponse::class.java
    }

    override fun createGson(): Gson {
        return GsonBuilder().registerTypeAdapter(UserDataDto::class.java, UserDataDtoDeserializer()).create();
    }
}
