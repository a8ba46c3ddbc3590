/*
 * Builds a MenuBlock from a JSON object, keeping its key, optional title, display style and list
 * of menus. The display style is chosen from one string field, and the menus are read through the
 * Gson context as MenuBase. Any failed check returns null, so the caller gets no block rather than
 * a partial one.
 */
package com.e_i.presse.webservice.menu.deserializers

import com.e_i.presse.businessmodel.menu.BlockDisplayType
import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.businessmodel.menu.MenuBlock
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

class BlockDeserializer : JsonDeserializer<MenuBlock> {
    override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
    ): MenuBlock? {
        // Null, JSON null or non-object input gives null. A missing context also gives null,
        // because the items list is read through it.
        if (context == null || json == null || json.isJsonNull || !json.isJsonObject) return null

        val jsonObject: JsonObject = json.asJsonObject

        val type = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TYPE_KEY)) jsonObject[TYPE_KEY].asString else null
        val key = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, KEY)) jsonObject[KEY].asString else null
        val title = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TITLE_KEY)) jsonObject[TITLE_KEY].asString else null

        var displayType: BlockDisplayType = BlockDisplayType.REGULAR
        // Only the exact, case-sensitive value "diff" selects ALT. A missing, null or different
        // value, such as "Diff", keeps REGULAR.
        if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, DISPLAY_KEY) && jsonObject[DISPLAY_KEY].asString == DISPLAY_ALTERNATE_VALUE) {
            displayType = BlockDisplayType.ALT
        }

        // Each entry goes through whatever adapter the context holds for MenuBase.
        val items: List<MenuBase>? = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, MENUS_KEY)) {
            ParserUtils.deserializeList(context, jsonObject[MENUS_KEY], MenuBase::class.java)
        } else {
            null
        }

        // A block needs type exactly "block", a non-blank key and a non-null items list. The title
        // may stay null and an empty list passes, so {"type":"block","key":"k","items":[]} builds
        // a block with no menus.
        if (type != null
                && type.isNotBlank()
                && type == TYPE_VALUE
                && key != null
                && key.isNotBlank()
                && items != null)
            return MenuBlock(items, displayType, key, title)
        else
            return null
    }

    companion object {
        private const val TYPE_KEY = "type"
        private const val TYPE_VALUE = "block"
        private const val KEY = "key"
        private const val TITLE_KEY = "title"
        private const val DISPLAY_KEY = "displayType"
        private const val DISPLAY_ALTERNATE_VALUE: String = "diff"
        private const val MENUS_KEY = "items"
    }
}
