/*
 * Maps an image object to an Image, requiring a non-empty url and taking the caption from the
 * description key. The context is never used, so unlike CommentDeserializer this works without
 * one.
 */
package com.e_i.presse.webservice.editorial.contentdetail.deserializers

import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class ImageDeserializer : JsonDeserializer<Image> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Image? {
        var image: Image? = null
        if (json != null && !json.isJsonNull && json.isJsonObject) {
            val jsonObject = json.asJsonObject
            val url = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, URL_KEY))
                jsonObject[URL_KEY].asString
            else
                null

            // A missing or JSON-null description becomes an empty caption rather than null, so a
            // built Image always carries a string.
            val caption = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, CAPTION_KEY))
                jsonObject[CAPTION_KEY].asString
            else
                ""

            // An empty url string is rejected here, so {"url":""} gives null.
            if (!url.isNullOrEmpty()) {
                image = Image(url, caption)
            }
        }

        return image
    }

    companion object {
        private const val URL_KEY = "url"
        private const val CAPTION_KEY = "description"
    }
}
