/*
 * Maps ReadLaterState to and from its integer value in JSON. Unreadable input gives null rather
 * than a default state.
 */
package com.e_i.presse.storage.serializer

import com.e_i.presse.businessmodel.editorial.content.ReadLaterState
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class ReadLaterSateSerializer: JsonDeserializer<ReadLaterState>, JsonSerializer<ReadLaterState> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): ReadLaterState? {

        try {
            // An int equal to ADDED.value gives ADDED, and any other int gives DELETED. A null or
            // non-primitive element gives null.
            return if (json != null && !json.isJsonNull && json.isJsonPrimitive) {
                val value = json.asInt
                if (value == ReadLaterState.ADDED.value) {
                    ReadLaterState.ADDED
                } else {
                    ReadLaterState.DELETED
                }
            } else {
                null
            }
        }
        catch (e: Exception){
            // Covers non-numeric primitives, where asInt throws, so the state stays unknown.
            return null
        }
    }

    override fun serialize(
        src: ReadLaterState?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // Requires a non-null src; a null state throws rather than being written as JSON null.
        return JsonPrimitive(src!!.value)
    }


}
