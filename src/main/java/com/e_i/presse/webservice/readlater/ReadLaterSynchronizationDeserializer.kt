/*
 * Maps one read-later entry in both directions between a JSON object with "key", "date" and
 * "action" fields and a ReadLaterContent. Reading relies on ParserUtils for field checks and date
 * parsing and on ReadLaterParserUtils for the action text. Writing uses the matching formatters,
 * so both directions share the same field names and text forms.
 */
package com.e_i.presse.webservice.readlater

import com.e_i.presse.businessmodel.editorial.content.ReadLaterContent
import com.e_i.presse.businessmodel.editorial.content.ReadLaterState
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.util.Date

internal class ReadLaterSynchronizationDeserializer : JsonDeserializer<ReadLaterContent?>, JsonSerializer<ReadLaterContent?> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ReadLaterContent? {
        var content: ReadLaterContent? = null

        if (json != null && !json.isJsonNull && json.isJsonObject) {
            val jsonObject = json.asJsonObject
            var key: String? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, KEY_KEY)) {
                key = jsonObject[KEY_KEY].asString
            }
            var date: Date? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, DATE_KEY)) {
                val dateString = jsonObject[DATE_KEY].asString
                // If parseDateWithTime returns null, date stays null and the whole entry is
                // dropped.
                date = ParserUtils.parseDateWithTime(dateString)
            }
            var state: ReadLaterState? = null
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, STATE_KEY)) {
                // An action other than "ADD" or "DEL" maps to null and also drops the entry.
                state = ReadLaterParserUtils.getContentType(jsonObject[STATE_KEY].asString)
            }

            // All three fields must be present and valid; for example, {"key":"k1","action":"DEL"}
            // with no date yields null.
            if (key != null && state != null && date != null) {
                content = ReadLaterContent(key, state, date)
            }
        }
        return content
    }

    /**
     * A null source produces no element; otherwise the date is written with formatDateWithTime and
     * the state as "ADD" or "DEL".
     */
    override fun serialize(src: ReadLaterContent?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        var json: JsonElement? = null
        if (src != null) {
            val jsonObject = JsonObject()
            jsonObject.addProperty(KEY_KEY, src.key)
            jsonObject.addProperty(DATE_KEY, ParserUtils.formatDateWithTime(src.date))
            jsonObject.addProperty(STATE_KEY, ReadLaterParserUtils.getStringFromContentType(src.state))
            json = jsonObject
        }
        return json
    }

    companion object {
        private const val KEY_KEY = "key"
        private const val DATE_KEY = "date"
        private const val STATE_KEY = "action"
    }
}
