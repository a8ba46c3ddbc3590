/*
 * Converts a JSON team entry into a Team. The name comes from "label", the image is decoded
 * through ParserUtils.deserializeObject with the context, and "current" and "global" points are
 * integers that default to 0. A null context rejects the team even though only the image needs it.
 * The result is null when the name is absent or null.
 */
package com.e_i.presse.webservice.editorial.contentdetail.deserializers

import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.content.live.Team
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

/**
 * GSON deserializer for [Team]. Optional values must be null or absent.
 */
class TeamDeserializer : JsonDeserializer<Team> {

    companion object {
        private const val NAME_KEY = "label"
        private const val CURRENT_POINTS_KEY = "current"
        private const val GLOBAL_POINTS_KEY = "global"
        private const val IMAGE_KEY = "image"
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Team? {
        if (context != null && json != null && !json.isJsonNull && json.isJsonObject) {
            val jsonObject: JsonObject = json.asJsonObject

            var name: String? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, NAME_KEY)) {
                name = jsonObject[NAME_KEY].asString
            }

            var image: Image? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, IMAGE_KEY)) {
                image = ParserUtils.deserializeObject(context, jsonObject[IMAGE_KEY], Image::class.java)
            }

            // Both point values fall back to 0 when the field is absent or null, so a missing
            // score cannot be told apart from a real zero.
            var currentPoint = 0
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, CURRENT_POINTS_KEY)) {
                currentPoint = jsonObject[CURRENT_POINTS_KEY].asInt
            }

            var globalPoint = 0
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, GLOBAL_POINTS_KEY)) {
                globalPoint = jsonObject[GLOBAL_POINTS_KEY].asInt
            }

            // For example, {"label":"A","current":2} gives Team("A", 2, 0, null), while
            // {"current":2} gives null.
            if (name == null) {
                return null
            }

            return Team(name, currentPoint, globalPoint, image)
        }
        return null
    }
}
