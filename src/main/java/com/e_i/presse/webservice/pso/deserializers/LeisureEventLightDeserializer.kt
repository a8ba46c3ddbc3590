/*
 * Reads the short list form of a leisure event, LeisureEventLight, from a JSON object. The
 * optional image goes to a local getImage helper, while the date stays a raw string instead of
 * being parsed. Premium defaults to false when missing. Any required string that is absent or
 * empty makes the result null.
 */
package com.e_i.presse.webservice.pso.deserializers

import com.e_i.presse.businessmodel.pso.`object`.Image
import com.e_i.presse.businessmodel.pso.`object`.LeisureEventLight
import com.e_i.presse.core.webservice.ParserUtils.checkPresenceAndNotNullValue
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

class LeisureEventLightDeserializer : JsonDeserializer<LeisureEventLight?> {

    /**
     * Uses the same rule as the full event's helper: both url and description must be non-empty,
     * otherwise the image is null.
     */
    private fun getImage(jsonObject: JsonObject): Image? {

        val description = when {
            jsonObject.checkPresenceAndNotNullValue(DESCRIPTION_KEY) -> jsonObject[DESCRIPTION_KEY].asString
            else -> null
        }
        val url = when {
            jsonObject.checkPresenceAndNotNullValue(URL_KEY) -> jsonObject[URL_KEY].asString
            else -> null
        }

        return when {
            url.isNullOrEmpty() -> null
            description.isNullOrEmpty() -> null
            else -> Image(description, url)
        }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): LeisureEventLight? = when {
        json?.isJsonNull == true || json?.isJsonObject != true -> null
        else -> {

            val jsonObject = json.asJsonObject

            val key = when {
                jsonObject.checkPresenceAndNotNullValue(KEY_KEY) -> jsonObject[KEY_KEY].asString
                else -> null
            }
            val url = when {
                jsonObject.checkPresenceAndNotNullValue(URL_KEY) -> jsonObject[URL_KEY].asString
                else -> null
            }
            val title = when {
                jsonObject.checkPresenceAndNotNullValue(TITLE_KEY) -> jsonObject[TITLE_KEY].asString
                else -> null
            }
            val description = when {
                jsonObject.checkPresenceAndNotNullValue(DESCRIPTION_KEY) -> jsonObject[DESCRIPTION_KEY].asString
                else -> null
            }
            val image = when {
                // A non-object "image" value makes asJsonObject throw, and the error escapes
                // deserialize.
                jsonObject.checkPresenceAndNotNullValue(IMAGE_KEY) -> getImage(jsonObject[IMAGE_KEY].asJsonObject)
                else -> null
            }
            val category = when {
                jsonObject.checkPresenceAndNotNullValue(CATEGORY_KEY) -> jsonObject[CATEGORY_KEY].asString
                else -> null
            }
            val date = when {
                // The date is kept as the raw string, with no parsing, unlike the full event's
                // structured Dates.
                jsonObject.checkPresenceAndNotNullValue(DATE_KEY) -> jsonObject[DATE_KEY].asString
                else -> null
            }
            val location = when {
                jsonObject.checkPresenceAndNotNullValue(LOCATION_KEY) -> jsonObject[LOCATION_KEY].asString
                else -> null
            }
            val premium = when {
                // A missing premium flag defaults to false rather than null. asBoolean reads the
                // string "true" as true and any other string as false.
                jsonObject.checkPresenceAndNotNullValue(PREMIUM_KEY) -> jsonObject[PREMIUM_KEY].asBoolean
                else -> false
            }

            when {
                // Required here are key, url, title, category, date and location. Location is
                // required in this form, whereas the full event treats it as optional.
                key.isNullOrEmpty() -> null
                url.isNullOrEmpty() -> null
                title.isNullOrEmpty() -> null
                category.isNullOrEmpty() -> null
                date.isNullOrEmpty() -> null
                location.isNullOrEmpty() -> null
                else -> LeisureEventLight(key, url, title, description, image, category, date, location, premium)
            }

        }
    }

    companion object {
        private const val KEY_KEY = "key"
        private const val URL_KEY = "url"
        private const val TITLE_KEY = "title"
        private const val DESCRIPTION_KEY = "description"
        private const val IMAGE_KEY = "image"
        private const val CATEGORY_KEY = "category"
        private const val DATE_KEY = "date"
        private const val LOCATION_KEY = "localisation"
        private const val PREMIUM_KEY = "premium"
    }

}
