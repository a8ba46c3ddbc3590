/*
 * Maps a JSON object with title and url strings to a ListLink, and produces null when the input is
 * not an object or when either string is missing or null.
 */
package com.e_i.presse.webservice.editorial.contentlist.deserializers

import com.e_i.presse.businessmodel.editorial.ListLink
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * A Gson deserializer for a link.
 */
class ListLinkDeserializer: JsonDeserializer<ListLink> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ListLink? {
        if(json == null || json.isJsonNull || !json.isJsonObject) return null

        val jsonObject = json.asJsonObject
        return with(ParserUtils) {
            val title = if(jsonObject.checkPresenceAndNotNullValue(TITLE_KEY)) {
                jsonObject.get(TITLE_KEY).asString
            } else {
                null
            }
            val url = if(jsonObject.checkPresenceAndNotNullValue(URL_KEY)) {
                jsonObject.get(URL_KEY).asString
            } else {
                null
            }
            // Both fields are required, so {"title":"A"} with no url yields null rather than a
            // partial link.
            if(title != null && url != null) ListLink(title, url) else null
        }
    }

    companion object {

        private const val TITLE_KEY = "title"
        private const val URL_KEY = "url"
    }
}
