/*
 * Maps HistorySettings.Duration to and from its integer value in JSON. Reading is lenient and
 * defaults to LONG whenever the input is not SHORT.
 */
package com.e_i.presse.storage.serializer

import com.e_i.presse.businessmodel.editorial.history.HistorySettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class HistorySettingsSerializer: JsonDeserializer<HistorySettings.Duration>, JsonSerializer<HistorySettings.Duration> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): HistorySettings.Duration {

        try {
            // Only an int equal to SHORT.value gives SHORT. Any other int, a null, or a
            // non-primitive element gives LONG.
            return if (json != null && !json.isJsonNull && json.isJsonPrimitive) {
                val value = json.asInt
                when (value) {
                    HistorySettings.Duration.SHORT.value -> HistorySettings.Duration.SHORT
                    else -> HistorySettings.Duration.LONG
                }
            } else {
                HistorySettings.Duration.LONG
            }
        }
        catch (e: Exception){
            // Covers primitives that are not numbers, such as a non-numeric string that makes
            // asInt throw, by returning LONG.
            return HistorySettings.Duration.LONG
        }
    }

    override fun serialize(
        src: HistorySettings.Duration?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // Requires a non-null src; a null value throws instead of being written.
        return JsonPrimitive(src!!.value)
    }


}
