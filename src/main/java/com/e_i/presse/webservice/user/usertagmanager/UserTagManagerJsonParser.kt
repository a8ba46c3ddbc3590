/*
 * Parses the user tag manager reply into UserTagManagerResponse. The Gson instance it builds
 * decodes every UserDatalayer, including the one nested in the response, through
 * UserDatalayerDeserializer instead of default reflection.
 */
package com.e_i.presse.webservice.user.usertagmanager

import com.e_i.presse.businessmodel.UserDatalayer
import com.e_i.presse.core.webservice.JsonParserBase
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class UserTagManagerJsonParser : JsonParserBase<UserTagManagerResponse>() {

    override fun getWSResponseClass(): Class<UserTagManagerResponse> {
        return UserTagManagerResponse::class.java
    }

    override fun createGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(UserDatalayer::class.java, UserDatalayerDeserializer())
            .create()
    }
}
