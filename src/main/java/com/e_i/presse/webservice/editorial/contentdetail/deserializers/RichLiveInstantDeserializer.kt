/*
 * Builds a RichLive.Instant from a JSON object with "key", "html" and "content" fields. The
 * content array is turned into BaseComponent items by ParserUtils.deserializeList, using the Gson
 * context. The instant is built only when id and html are both non-empty and a component list was
 * produced. Every other path returns null.
 */
package com.e_i.presse.webservice.editorial.contentdetail.deserializers

import com.e_i.presse.businessmodel.editorial.content.RichLive
import com.e_i.presse.businessmodel.editorial.content.richcontent.BaseComponent
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type
import java.util.ArrayList

/**
 * GSON deserializer for [RichLive.Instant]. Optional values must be null or absent.
 */
class RichLiveInstantDeserializer : JsonDeserializer<RichLive.Instant> {

    companion object {
        /**
         * The instant id is read from the JSON field "key".
         */
        private const val ID_KEY = "key"
        private const val HTML_KEY = "html"
        private const val COMPONENTS_KEY = "content"
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): RichLive.Instant? {
        // Stays null on every rejected path, so the single return at the end covers both outcomes.
        var richLiveInstant: RichLive.Instant? = null
        if (context != null && json != null && !json.isJsonNull && json.isJsonObject) {
            val jsonObject: JsonObject = json.asJsonObject

            var id: String? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, ID_KEY)) {
                id = jsonObject[ID_KEY].asString
            }

            var html: String? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, HTML_KEY)) {
                html = jsonObject[HTML_KEY].asString
            }

            var components: ArrayList<BaseComponent>? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, COMPONENTS_KEY)) {
                components = ParserUtils.deserializeList(
                    context, jsonObject[COMPONENTS_KEY], BaseComponent::class.java
                )
            }

            // Unlike the other deserializers here, empty strings are rejected as well as null
            // ones, while an empty component list is accepted. For example,
            // {"key":"a","html":"","content":[]} gives null, but
            // {"key":"a","html":"<p/>","content":[]} gives an instant with no components.
            if (
                !id.isNullOrEmpty() &&
                    !html.isNullOrEmpty() &&
                    components != null
            ) {
                richLiveInstant = RichLive.Instant(id, html, components)
            }
        }

        return richLiveInstant
    }
}
