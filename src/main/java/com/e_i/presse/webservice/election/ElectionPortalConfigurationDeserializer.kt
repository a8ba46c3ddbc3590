/*
 * Builds an ElectionPortalConfiguration from a flat JSON object holding a title, start and end
 * dates, a portal URL, a URL pattern, a portal menu id and a candidates keyword. The pattern
 * string is compiled into a Kotlin Regex. Every field is required and every string must be
 * non-empty, so any gap yields null instead of an exception.
 */
package com.e_i.presse.webservice.election

import com.e_i.presse.businessmodel.ElectionPortalConfiguration
import com.e_i.presse.core.webservice.ParserUtils
import com.e_i.presse.core.webservice.ParserUtils.checkPresenceAndNotNullValue
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type
import java.util.Date

import kotlin.text.Regex

class ElectionPortalConfigurationDeserializer : JsonDeserializer<ElectionPortalConfiguration> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ElectionPortalConfiguration? {
        if (json != null && !json.isJsonNull && json.isJsonObject) {
            val conf: JsonObject = json.asJsonObject

            val title: String? = if (checkPresenceAndNotNullValue(conf, Companion.TITLE_KEY)) {
                conf.get(Companion.TITLE_KEY).asString
            } else {
                null
            }

            // Both dates go through ParserUtils.parseDateWithTime, and a null from either date
            // rejects the whole configuration.
            val start: Date? = if (checkPresenceAndNotNullValue(conf, Companion.START_KEY)) {
                val startString = conf.get(Companion.START_KEY).asString
                ParserUtils.parseDateWithTime(startString)
            } else {
                null
            }

            val end: Date? = if (checkPresenceAndNotNullValue(conf, Companion.END_KEY)) {
                val endString = conf.get(Companion.END_KEY).asString
                ParserUtils.parseDateWithTime(endString)
            } else {
                null
            }

            val url: String? = if (checkPresenceAndNotNullValue(conf, Companion.PORTAL_URL_KEY)) {
                conf.get(Companion.PORTAL_URL_KEY).asString
            } else {
                null
            }

            val regexString: String? = if (checkPresenceAndNotNullValue(conf, Companion.URL_REGEX_KEY)) {
                conf.get(Companion.URL_REGEX_KEY).asString
            } else {
                null
            }

            var regex: Regex? = null
            // An empty pattern leaves regex null, which later rejects the configuration. A
            // malformed pattern such as "(" makes the Regex constructor throw
            // PatternSyntaxException instead.
            if (regexString != null && regexString.length != 0) {
                regex = Regex(regexString)
            }

            // The portalMenu value is held as popupAgent and passed on as menuId.
            val popupAgent: String? = if (checkPresenceAndNotNullValue(conf, Companion.PORTAL_MENU_KEY)) {
                conf.get(Companion.PORTAL_MENU_KEY).asString
            } else {
                null
            }

            // The candidatesKeyword value becomes candidatesKeywordRelativeUrl in the result.
            val candidatesCategory: String? = if (checkPresenceAndNotNullValue(conf, Companion.CANDIDATES_KEYWORD_KEY)) {
                conf.get(Companion.CANDIDATES_KEYWORD_KEY).asString
            } else {
                null
            }

            // Strings must be non-null and non-empty, while regex and the dates only need to be
            // non-null. For example, "title": "" fails this check and the method returns null.
            if (url != null && url.isNotEmpty() && regex != null && popupAgent != null && popupAgent.isNotEmpty()
                    && title != null && title.isNotEmpty() && candidatesCategory != null && candidatesCategory.isNotEmpty()
                    && start != null && end != null) {
                return ElectionPortalConfiguration(
                        url = url,
                        menuId = popupAgent,
                        regex = regex,
                        title = title,
                        startDate = start,
                        endDate = end,
                        candidatesKeywordRelativeUrl = candidatesCategory
                )
            }
        }
        return null
    }

    companion object {
        private const val PORTAL_URL_KEY: String = "portalUrl"
        private const val URL_REGEX_KEY: String = "urlRegex"
        private const val PORTAL_MENU_KEY: String = "portalMenu"
        private const val CANDIDATES_KEYWORD_KEY: String = "candidatesKeyword"
        private const val START_KEY: String = "start"
        private const val END_KEY: String = "end"
        private const val TITLE_KEY: String = "title"
    }
}
