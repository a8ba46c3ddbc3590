/*
 * Maps a keyword object to a Keyword built from its label, url and section. It returns null if any
 * of the three is missing or JSON null, or if the element is not an object.
 */
package com.e_i.presse.webservice.editorial.contentdetail.deserializers

import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class KeywordDeserializer : JsonDeserializer<Keyword> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Keyword? {
        var keyword: Keyword? = null
        if (json != null && !json.isJsonNull && json.isJsonObject) {
            val jsonObject = json.asJsonObject
            // The name value comes from the label key, not from a name key.
            val name = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, NAME_KEY))
                jsonObject[NAME_KEY].asString
            else
                null

            val url = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, URL_KEY))
                jsonObject[URL_KEY].asString
            else
                null

            val section = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, SECTION_KEY))
                jsonObject[SECTION_KEY].asString
            else null

            // Only null is checked, so empty strings are kept, unlike ImageDeserializer, which
            // rejects an empty url. Example: a section of "" still yields a Keyword.
            if (name != null && url != null && section != null) {
                keyword = Keyword(name, url, section)
            }
        }

        return keyword
    }

    companion object {
        private const val NAME_KEY = "label"
        private const val URL_KEY = "url"
        private const val SECTION_KEY = "section"
    }
}
