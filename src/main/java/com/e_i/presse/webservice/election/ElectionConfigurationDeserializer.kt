/*
 * Builds an ElectionConfiguration from a JSON object by reading the top-level pattern, key and
 * name strings plus three nested blocks: settings, widget and popup. extractData turns each block
 * into a SecondaryConfiguration holding a title and an optional date window. The settings block
 * also yields an optional subTownDescription, and the popup block yields a required campaignKey. A
 * missing required piece gives a null result rather than an exception, so callers must handle
 * null.
 */
package com.e_i.presse.webservice.election

import com.e_i.presse.businessmodel.ElectionConfiguration
import com.e_i.presse.core.webservice.ParserUtils
import com.e_i.presse.core.webservice.ParserUtils.checkPresenceAndNotNullValue
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException

import java.lang.reflect.Type
import java.util.Date

class ElectionConfigurationDeserializer : JsonDeserializer<ElectionConfiguration> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ElectionConfiguration? {
        // Arrays, primitives and null skip all parsing and reach the null return at the end.
        if (json != null && !json.isJsonNull && json.isJsonObject) {
            val conf: JsonObject = json.asJsonObject

            // Each field is read only when checkPresenceAndNotNullValue passes for it; otherwise
            // it stays null and later fails the completeness check.
            val urlRegex: String? = if (checkPresenceAndNotNullValue(conf, Companion.REGEX_KEY)) {
                conf.get(Companion.REGEX_KEY).asString
            } else {
                null
            }

            val key: String? = if (checkPresenceAndNotNullValue(conf, Companion.KEY_KEY)) {
                conf.get(Companion.KEY_KEY).asString
            } else {
                null
            }

            val name: String? = if (checkPresenceAndNotNullValue(conf, Companion.NAME_KEY)) {
                conf.get(Companion.NAME_KEY).asString
            } else {
                null
            }

            var settings: SecondaryConfiguration? = null
            var subTownDesc: String? = null
            // The settings value must be a JSON object, because asJsonObject throws on a string or
            // array here instead of yielding null.
            if (checkPresenceAndNotNullValue(conf, Companion.SETTINGS_KEY)) {
                val settingsJson = conf.get(Companion.SETTINGS_KEY).asJsonObject
                // A settings block without a title yields a null settings value, which makes the
                // whole configuration null.
                settings = this.extractData(settingsJson)

                // subTownDescription is the only field that may stay null in a returned
                // configuration.
                subTownDesc = if (checkPresenceAndNotNullValue(settingsJson, Companion.SUBTOWN_TEXT_KEY)) {
                    settingsJson.get(Companion.SUBTOWN_TEXT_KEY).asString
                } else {
                    null
                }
            }

            var widget: SecondaryConfiguration? = null
            if (checkPresenceAndNotNullValue(conf, Companion.WIDGET_KEY)) {
                val widgetJson = conf.get(Companion.WIDGET_KEY).asJsonObject
                widget = this.extractData(widgetJson)
            }

            var popup: SecondaryConfiguration? = null
            var popupCampagneID : String? = null
            if (checkPresenceAndNotNullValue(conf, Companion.POPUP_KEY)) {
                val popupJson = conf.get(Companion.POPUP_KEY).asJsonObject
                popup = this.extractData(popupJson)

                // The campaign key is read from inside the popup block, not from the top level.
                popupCampagneID = if (checkPresenceAndNotNullValue(popupJson, Companion.POPUP_CAMPAIGN_KEY_KEY)) {
                    popupJson.get(Companion.POPUP_CAMPAIGN_KEY_KEY).asString
                } else {
                    null
                }
            }

            // All seven values are required. For example, a popup block that has a title but no
            // campaignKey leaves popupCampagneID null, and the method returns null. The dates
            // inside each SecondaryConfiguration may still be null.
            if (urlRegex != null && key != null && name != null && settings != null && widget != null && popupCampagneID != null && popup != null) {
                return ElectionConfiguration(
                        regex = urlRegex,
                        key = key,
                        name = name,
                        settingsTitle = settings.title,
                        settingsStartDate = settings.start,
                        settingsEndDate = settings.end,
                        widgetTitle = widget.title,
                        widgetStartDate = widget.start,
                        widgetEndDate = widget.end,
                        popupCampaignKey = popupCampagneID,
                        popupTitle = popup.title,
                        popupStartDate = popup.start,
                        popupEndDate = popup.end,
                        subTownDescription = subTownDesc
                )
            }
        }
        return null
    }

    /**
     * Returns null when the block has no title. Start and end are optional and are parsed with
     * ParserUtils.parseDateWithTime, so a valid result can carry null dates.
     */
    private fun extractData(electionSettings: JsonObject): SecondaryConfiguration? {
        if (electionSettings.isJsonNull || !electionSettings.isJsonObject) return null

        // Title is mandatory.
        val title: String? = if (checkPresenceAndNotNullValue(electionSettings, Companion.TITLE_KEY)) {
            electionSettings.get(Companion.TITLE_KEY).asString
        } else {
            null
        }

        // Extract start and end date
        val start: Date? = if (checkPresenceAndNotNullValue(electionSettings, Companion.START_KEY)) {
            val startString = electionSettings.get(Companion.START_KEY).asString
            ParserUtils.parseDateWithTime(startString)
    } else {
      null
    }
    val end: Date? = if (checkPresenceAndNotNullValue(electionSettings, Companion.END_KEY)) {
        val endString = electionSettings.get(Companion.END_KEY).asString
        ParserUtils.parseDateWithTime(endString)
        } else {
      null
    }

    // Set the result if eligible
    var result: SecondaryConfiguration? = null
    if (title != null) {
      result = SecondaryConfiguration(title, start, end)
    }
    return result
  }

    /**
     * Intermediate holder whose title and dates are copied into the flat settings, widget and
     * popup fields of ElectionConfiguration.
     */
    class SecondaryConfiguration(
            val title: String,
            val start: Date?,
            val end: Date?
    )

    /**
     * The title, start and end names are looked up inside each nested block; the remaining names
     * are read at the top level, apart from the campaign and sub-town keys.
     */
    companion object {
        private const val REGEX_KEY: String = "pattern"
        private const val KEY_KEY: String = "key"
        private const val NAME_KEY: String = "name"
        private const val SETTINGS_KEY: String = "settings"
        private const val WIDGET_KEY: String = "widget"
        private const val POPUP_KEY: String = "popup"
        private const val POPUP_CAMPAIGN_KEY_KEY: String = "campaignKey"
        private const val SUBTOWN_TEXT_KEY: String = "subTownDescription"
        private const val TITLE_KEY: String = "title"
        private const val START_KEY: String = "start"
        private const val END_KEY: String = "end"
    }

}
