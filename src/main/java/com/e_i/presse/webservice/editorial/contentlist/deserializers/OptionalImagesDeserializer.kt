/*
 * Turns a JSON object with an image list and an image count into ContentLight.OptionalImages. It
 * returns null when the context is missing, when the input is not an object, or when the items key
 * is absent.
 */
package com.e_i.presse.webservice.editorial.contentlist.deserializers

import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * A Gson deserializer for some optional images.
 */
class OptionalImagesDeserializer: JsonDeserializer<ContentLight.OptionalImages> {

    override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
    ): ContentLight.OptionalImages? {
        if(context == null || json == null || json.isJsonNull || !json.isJsonObject) {
            return null
        }

        val jsonObject = json.asJsonObject
        return with(ParserUtils) {
            // The count is taken from nbItems as sent and defaults to 0; it is kept apart from the
            // list size, so a count of 12 with two items stays 12.
            val numberOfImages = if(jsonObject.checkPresenceAndNotNullValue(NUMBER_OF_ITEMS_KEY))
                jsonObject.get(NUMBER_OF_ITEMS_KEY).asInt else 0
            val images = if(jsonObject.checkPresenceAndNotNullValue(IMAGES_KEY))
                deserializeList(
                    context,
                    jsonObject.get(IMAGES_KEY),
                    Image::class.java,
                ) else null

            // The image list is the deciding field: nbItems alone, without items, yields null.
            images?.let {
                ContentLight.OptionalImages(
                    images = it,
                    numberOfImages = numberOfImages,
                )
            }
        }
    }

    companion object {

        private const val NUMBER_OF_ITEMS_KEY = "nbItems"
        private const val IMAGES_KEY = "items"
    }
}
