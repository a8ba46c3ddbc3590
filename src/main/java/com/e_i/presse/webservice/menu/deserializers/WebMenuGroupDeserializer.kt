/*
 * Reads a menu group: a code string plus its items, deserialized through the Gson context as a
 * list of WebMenu. The group is returned only when both are present; otherwise the caller gets
 * null.
 */
package com.e_i.presse.webservice.menu.deserializers

import com.e_i.presse.businessmodel.menu.WebMenu
import com.e_i.presse.businessmodel.menu.WebMenuGroup
import com.e_i.presse.core.webservice.ParserUtils.checkPresenceAndNotNullValue
import com.e_i.presse.core.webservice.ParserUtils.deserializeList
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

internal class WebMenuGroupDeserializer : JsonDeserializer<WebMenuGroup> {

    companion object {
        private const val CODE_KEY = "code"
        private const val ITEMS_KEY = "items"
    }


    /**
     * Same guard as the menu deserializer: a null context or a non-object element yields null
     * before any key is read.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): WebMenuGroup? {
        if (context == null || json == null || json.isJsonNull || !json.isJsonObject) {
            return null
        }

        val jsonObject = json.asJsonObject

        val code = if (checkPresenceAndNotNullValue(jsonObject, CODE_KEY)) {
            jsonObject.get(CODE_KEY).asString
        } else {
            null
        }

        val menuItems = if (checkPresenceAndNotNullValue(jsonObject, ITEMS_KEY)) {
            deserializeList(context, jsonObject.get(ITEMS_KEY), WebMenu::class.java)
        } else {
            null
        }

        // Unlike a menu's optional items, missing items here reject the whole group, e.g.
        // {"code":"top"} gives null.
        return if (code != null && menuItems != null) {
            WebMenuGroup(code, menuItems)
        } else {
            null
        }
    }
}
