/*
 * Builds a Location from a Gson JSON object, reading key, code and label as strings when each is
 * present and not JSON null. A null or non-object input, or a missing or empty key or label, gives
 * null instead of a Location, so callers must handle a null result.
 */
package com.e_i.presse.webservice.pso.deserializers

import com.e_i.presse.businessmodel.pso.`object`.Location
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class LocationDeserializer : JsonDeserializer<Location> {
    override fun deserialize(json: JsonElement?,
                             typeOfT: Type,
                             context: JsonDeserializationContext): Location? {
        if (json == null || json.isJsonNull || !json.isJsonObject)
            return null

        val jsonObject = json.asJsonObject
        // Each field is null when it is absent. A present value that is not a primitive makes
        // asString throw.
        val key = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, KEY_KEY)) jsonObject.get(KEY_KEY).asString else null
        val code = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, CODE_KEY)) jsonObject.get(CODE_KEY).asString else null
        val label = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, LABEL_KEY)) jsonObject.get(LABEL_KEY).asString else null

        // The code is optional; key and label are required
        return if (key != null && key.isNotEmpty() &&
                label != null && label.isNotEmpty())
            Location(key, code, label)
        else
            null
    }

    companion object {
        private const val KEY_KEY = "key"
        private const val CODE_KEY = "code"
        private const val LABEL_KEY = "label"
    }
}
