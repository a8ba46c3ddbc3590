/*
 * Parses a JSON object into a MenuEdition and returns null unless the object is marked as an
 * edition and has its required fields. Every field is first read as a nullable string, and dates
 * are parsed only when present. A single check at the end then decides whether the edition is
 * built. The context is never used.
 */
package com.e_i.presse.webservice.menu.deserializers

import com.e_i.presse.businessmodel.menu.MenuEdition
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type
import java.util.Date

class MenuEditionDeserializer : JsonDeserializer<MenuEdition> {
    override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
    ): MenuEdition? {
        // The context is not checked here, because nothing nested is deserialized.
        if (json == null || json.isJsonNull || !json.isJsonObject) return null

        val jsonObject: JsonObject = json.asJsonObject

        val key: String? = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, KEY)) jsonObject[KEY].asString else null
        val title: String? = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TITLE_KEY)) jsonObject[TITLE_KEY].asString else null
        // Subtitle and image link are optional and go into the edition as null when absent.
        val subtitle: String? = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, SUBTITLE_KEY)) jsonObject[SUBTITLE_KEY].asString else null
        val keyword: String? = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, KEYWORD_KEY)) jsonObject[KEYWORD_KEY].asString else null
        val imageLink: String? = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, IMAGE_KEY)) jsonObject[IMAGE_KEY].asString else null
        val code: String? = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, CODE_KEY)) jsonObject[CODE_KEY].asString else null

        val startDateString: String? = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, START_DATE_KEY)) jsonObject[START_DATE_KEY].asString else null
        // When the start or end string is missing, the date stays null and the date parser is not
        // called.
        val start: Date? = if (startDateString != null) ParserUtils.parseDateWithTime(startDateString) else null
        val endDateString: String? = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, END_DATE_KEY)) jsonObject[END_DATE_KEY].asString else null
        val end: Date? = if (endDateString != null) ParserUtils.parseDateWithTime(endDateString) else null

        val type: String? = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TYPE_KEY)) jsonObject[TYPE_KEY].asString else null

        // Type must be exactly "edition", and title, keyword, code and key must all be non-blank.
        // For example, an entry with type "edition" and code "" returns null, while one lacking
        // only subtitle, imageLink and dates is still built.
        if ( !type.isNullOrBlank()
                && type == TYPE_EDITION_VALUE
                && !title.isNullOrBlank()
                && !keyword.isNullOrBlank()
                && !code.isNullOrBlank()
                && !key.isNullOrBlank() )
            return MenuEdition(
                    title = title,
                    subTitle = subtitle,
                    key = key,
                    image = imageLink,
                    code = code,
                    keyword = keyword,
                    startDate = start,
                    endDate = end
            )

        // Reached by any object that fails the check above, including one with a wrong or missing
        // type.
        return null
    }

    companion object {
        private const val TYPE_KEY = "type"
        private const val TYPE_EDITION_VALUE = "edition"
        private const val KEY = "key"
        private const val TITLE_KEY = "title"
        private const val SUBTITLE_KEY = "subtitle"
        private const val KEYWORD_KEY = "keyword"
        private const val IMAGE_KEY = "imageLink"
        private const val CODE_KEY = "code"
        private const val START_DATE_KEY = "start"
        private const val END_DATE_KEY = "end"
    }
}
