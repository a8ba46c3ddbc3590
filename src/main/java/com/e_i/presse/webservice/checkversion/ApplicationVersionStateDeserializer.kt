/*
 * Turns the check-version JSON object into an ApplicationVersionState for Gson, once
 * CheckVersionJsonParser has registered it. The status text is mapped to a State value, while url
 * and message are copied as optional strings. A missing or unrecognised status fails the whole
 * value with JsonParseException instead of yielding a partial object.
 */
package com.e_i.presse.webservice.checkversion

import com.e_i.presse.businessmodel.ApplicationVersionState
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class ApplicationVersionStateDeserializer : JsonDeserializer<ApplicationVersionState> {

    companion object {
        private const val STATE_KEY = "status"
        private const val URL_KEY = "url"
        private const val MESSAGE_KEY = "message"

        private const val STATE_CURRENT_VALUE = "CURRENT"
        private const val STATE_OUTDATED_VALUE = "OUTDATED"
        private const val STATE_EXPIRED_VALUE = "EXPIRED"
    }

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ApplicationVersionState {
        var state: ApplicationVersionState.State? = null
        var url: String? = null
        var message: String? = null

        // A null element, an array or a primitive skips every read, so state stays null and the
        // method throws.
        if (json != null && !json.isJsonNull && json.isJsonObject) {
            val jsonObject = json.asJsonObject


            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, STATE_KEY)) {
                val stateStr = jsonObject.get(STATE_KEY).asString
                // Matching is exact and case-sensitive, and the enum names do not line up with the
                // wire values: CURRENT, OUTDATED and EXPIRED become LATEST, OLDER and OUTDATED, so
                // "OUTDATED" gives OLDER.
                state = when (stateStr) {
                    STATE_CURRENT_VALUE -> ApplicationVersionState.State.LATEST
                    STATE_OUTDATED_VALUE -> ApplicationVersionState.State.OLDER
                    STATE_EXPIRED_VALUE -> ApplicationVersionState.State.OUTDATED

                    else -> {
                        // Any other text, such as "current" in lower case, leaves state null and
                        // leads to the exception below.
                        null
                    }
                }
            }

            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, URL_KEY)) {
                url = jsonObject.get(URL_KEY).asString
            }


            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, MESSAGE_KEY)) {
                message = jsonObject.get(MESSAGE_KEY).asString
            }
        }

        if (state != null) {
            return ApplicationVersionState(state, url, message)
        }

        // The message embeds the raw JSON, or NULL when Gson passed no element, to show what the
        // server sent.
        throw JsonParseException("Unexpected value for ApplicationVersionState: " + (json?.toString() ?: "NULL"))
    }

}
