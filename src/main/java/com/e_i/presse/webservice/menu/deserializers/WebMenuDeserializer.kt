/*
 * Reads one menu entry from a JSON object into WebMenu and recurses into its items through the
 * Gson context. title and url are required, style falls back to an empty string, and items fall
 * back to null.
 */
package com.e_i.presse.webservice.menu.deserializers

import com.e_i.presse.businessmodel.menu.WebMenu
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

internal class WebMenuDeserializer : JsonDeserializer<WebMenu> {

    companion object {
        private const val TITLE_KEY = "title"
        private const val URL_KEY = "url"
        private const val STYLE_KEY = "style"
        private const val ITEMS_KEY = "items"
    }


    /**
     * A null context or a non-object element returns null. The context is required because nested
     * items are deserialized through it.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): WebMenu? {
        if (context == null || json == null || json.isJsonNull || !json.isJsonObject) {
            return null
        }

        val jsonObject = json.asJsonObject

        val title = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TITLE_KEY)) {
            jsonObject.get(TITLE_KEY).asString
        } else {
            null
        }

        val url = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, URL_KEY)) {
            jsonObject.get(URL_KEY).asString
        } else {
            null
        }

        val style = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, STYLE_KEY)) {
            jsonObject.get(STYLE_KEY).asString
        } else {
            ""
        }

        // Items are read as a list of WebMenu through the context, so children take this same path
        // whenever this class is the adapter registered for WebMenu.
        val subMenuItems = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, ITEMS_KEY)) {
            ParserUtils.deserializeList(context, jsonObject.get(ITEMS_KEY), WebMenu::class.java)
        } else {
            null
        }

        // Children are parsed before this check, yet an entry missing title or url drops them too,
        // e.g. {"title":"A","items":[...]} gives null.
        return if (title != null && url != null) {
            WebMenu(title, url, style, subMenuItems)
        } else {
            null
        }
    }
}
