/*
 * Builds a UserDatalayer from a JSON object for Gson by reading six known keys. deserialize asks
 * getValueOf for each key in turn. getValueOf checks that the key is present and not null, then
 * converts the value by key: plain strings for the two ids, a parsed date for the expiration, and
 * maps for the three tag groups. Absent keys, and values whose type fails the safe casts, become
 * null fields.
 */
package com.e_i.presse.webservice.user.usertagmanager

import com.e_i.presse.businessmodel.UserDatalayer
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type
import java.util.Date

class UserDatalayerDeserializer : JsonDeserializer<UserDatalayer> {

    /**
     * Returns null when the key is absent or null in the JSON, or when it matches none of the
     * known constants. Otherwise it returns the converted value, whose type depends on the key.
     */
    private fun getValueOf(context: JsonDeserializationContext, json: JsonObject, key: String): Any? {
        var value: Any? = null
        val hasValue: Boolean = ParserUtils.checkPresenceAndNotNullValue(json, key)
        if (hasValue) {
            when (key) {
                WEBOID_JSONKEY -> {
                    value = json.get(key).asString
                }
                XTID_JSONKEY -> {
                    value = json.get(key).asString
                }
                EXPIRATIONDATE_JSONKEY -> {
                    val dateStr = json.get(key).asString
                    // The result is later cast with as? Date, so any value that is not a Date
                    // leaves expirationDate null.
                    value = ParserUtils.parseDateWithTime(dateStr)
                }
                GA_JSONKEY -> {
                    // Decoded through the Gson context as a raw Map. Because generics are erased,
                    // the cast in deserialize checks only that the result is a Map, not the types
                    // of its keys or values.
                    value = ParserUtils.deserializeObject(context, json.get(key), Map::class.java)
                }
                XITI_JSONKEY -> {
                    value = ParserUtils.deserializeObject(context, json.get(key), Map::class.java)
                }
                ONESIGNAL_JSONKEY -> {
                    value = ParserUtils.deserializeObject(context, json.get(key), Map::class.java)
                }
                else -> {
                    // Nothing to do
                }
            }
        }
        return value
    }

    /**
     * Returns null for a missing context, a missing or JSON-null element, or any element that is
     * not an object. Otherwise each field is filled on its own, so a missing key leaves only that
     * field null.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): UserDatalayer? {
        when {
            context == null || json == null || json.isJsonNull || !json.isJsonObject -> {
                return null
            }
            json.isJsonObject -> {
                val jsonObject = json.asJsonObject
                return UserDatalayer(
                    xiti = getValueOf(context, jsonObject, XITI_JSONKEY) as? Map<String, Any>?,
                    ga = getValueOf(context, jsonObject, GA_JSONKEY) as? Map<String, String>?,
                    oneSignalTags = getValueOf(context, jsonObject, ONESIGNAL_JSONKEY) as? Map<String, String>?,
                    xitiId = getValueOf(context, jsonObject, XTID_JSONKEY) as? String,
                    weboramaId = getValueOf(context, jsonObject, WEBOID_JSONKEY) as? String,
                    expirationDate = getValueOf(context, jsonObject, EXPIRATIONDATE_JSONKEY) as? Date
                )
            }
            else -> {
                return null
            }
        }
    }

    /**
     * Key names exactly as they appear in the JSON object.
     */
    companion object {
        private const val XITI_JSONKEY = "xiti"
        private const val GA_JSONKEY = "ga"
        private const val ONESIGNAL_JSONKEY = "onesignal"
        private const val XTID_JSONKEY = "xitiId"
        private const val WEBOID_JSONKEY = "weboramaId"
        private const val EXPIRATIONDATE_JSONKEY = "expirationDate"
    }

}
