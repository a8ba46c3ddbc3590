/*
 * Reads one survey option from JSON: "key", the "label" text, the "count" vote number and the
 * "position". The context is never used, so unlike the other deserializers a null context is
 * allowed. Only the key is required: text may stay null, and count and position default to 0.
 */
package com.e_i.presse.webservice.editorial.contentdetail.deserializers

import com.e_i.presse.businessmodel.editorial.content.survey.SurveyOption
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

/**
 * GSON deserializer for [SurveyOption]. Optional values must be null or absent.
 */
class SurveyOptionDeserializer : JsonDeserializer<SurveyOption> {

    companion object {
        private const val KEY_KEY = "key"
        private const val POSITION_KEY = "position"
        /**
         * The vote count is read from "count", and the option text from "label".
         */
        private const val NUMBER_KEY = "count"
        private const val TEXT_KEY = "label"
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): SurveyOption? {
        if (json != null && !json.isJsonNull && json.isJsonObject) {
            val jsonObject: JsonObject = json.asJsonObject

            var key: String? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, KEY_KEY)) {
                key = jsonObject[KEY_KEY].asString
            }

            var text: String? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TEXT_KEY)) {
                text = jsonObject[TEXT_KEY].asString
            }

            var number: Int = 0
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, NUMBER_KEY)) {
                number = jsonObject[NUMBER_KEY].asInt
            }

            var position: Int = 0
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, POSITION_KEY)) {
                position = jsonObject[POSITION_KEY].asInt
            }

            // The key is checked after the other fields are parsed. For example,
            // {"label":"Yes","count":4} gives null, while {"key":"y"} gives SurveyOption("y",
            // null, 0, 0).
            if (key == null) {
                return null
            }

            return SurveyOption(key, text, number, position)
        }
        return null
    }
}
