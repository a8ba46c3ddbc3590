/*
 * Turns a JSON object into a Category by reading its "key" and "label" strings, and gives null for
 * anything that is not an object or lacks either value. Gson calls deserialize once for each
 * Category element.
 */
package com.e_i.presse.webservice.pso.deserializers

import com.e_i.presse.businessmodel.pso.`object`.Category
import com.e_i.presse.core.webservice.ParserUtils.checkPresenceAndNotNullValue
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class CategoryDeserializer : JsonDeserializer<Category?> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Category? = when {
        // The second test alone already rejects a null element, JSON null, arrays and primitives,
        // so every non-object input ends up as null.
        json?.isJsonNull == true || json?.isJsonObject != true -> null
        else -> {

            val jsonObject = json.asJsonObject

            val key = when {
                jsonObject.checkPresenceAndNotNullValue(KEY_KEY) -> jsonObject[KEY_KEY].asString
                else -> null
            }
            val label = when {
                jsonObject.checkPresenceAndNotNullValue(LABEL_KEY) -> jsonObject[LABEL_KEY].asString
                else -> null
            }

            when {
                // An empty string counts as missing: {"key":"", "label":"News"} gives null, not a
                // Category.
                key.isNullOrEmpty() || label.isNullOrEmpty() -> null
                else -> Category(key, label)
            }

        }
    }

    companion object {
        private const val KEY_KEY = "key"
        private const val LABEL_KEY = "label"
    }

}
