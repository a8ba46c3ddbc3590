/*
 * Turns one JSON object into a NotificationModel, reading the key, title and primary fields. Each
 * field is read only after ParserUtils.checkPresenceAndNotNullValue confirms it is present and not
 * null. The method returns null instead of a model when the element is not an object, or when the
 * key or title is absent or empty.
 */
package com.e_i.presse.webservice.notificationmodel

import com.e_i.presse.businessmodel.NotificationModel
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class NotificationModelDeserializer : JsonDeserializer<NotificationModel> {
    companion object {
        private const val KEY_KEY = "key"
        private const val TITLE_KEY = "title"
        private const val IS_PRIMARY_KEY = "primary"
    }

    override fun deserialize(
        jsonElement: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?
    ): NotificationModel? {
        var notificationModel: NotificationModel? = null
        // The null and JSON-null checks come before asJsonObject, so a missing list entry yields
        // null rather than an exception.
        if (jsonElement != null && !jsonElement.isJsonNull && jsonElement.isJsonObject) {
            val jsonObject = jsonElement.asJsonObject

            val key = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, KEY_KEY)) jsonObject.get(KEY_KEY).asString else null
            val title = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TITLE_KEY)) jsonObject.get(TITLE_KEY).asString else null
            // An absent or null primary flag defaults to false; it never causes the entry to be
            // rejected.
            val primary = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, IS_PRIMARY_KEY)) jsonObject.get(IS_PRIMARY_KEY).asBoolean else false

            // Key and title are both required. For example, an object holding only a key leaves
            // title null, so the model stays null.
            if (key != null && key.isNotEmpty() && title != null && title.isNotEmpty()) {
                notificationModel = NotificationModel(
                    key,
                    title,
                    primary
                )
            }
        }
        return notificationModel
    }
}
