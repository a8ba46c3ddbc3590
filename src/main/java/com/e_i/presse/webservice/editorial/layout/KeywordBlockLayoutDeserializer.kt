/*
 * Gson adapter that reads one keyword block into a KeywordBlockLayout. It takes the title, the
 * keyword as the relative URL, the item count and the model code, mapping the code onto a
 * BlockType. It returns null when the element is not an object or lacks the keyword.
 * KeywordBlockLayoutJsonParser registers it for the updatemesactus reply.
 */
package com.e_i.presse.webservice.editorial.layout

import com.e_i.presse.businessmodel.editorial.layout.BlockType
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class KeywordBlockLayoutDeserializer : JsonDeserializer<KeywordBlockLayout> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): KeywordBlockLayout? {
        // This stays null unless a keyword is found.
        var result: KeywordBlockLayout? = null

        if (json != null && !json.isJsonNull && json.isJsonObject) {
            val jsonObject = json.asJsonObject
            val title = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TITLE_KEY)) jsonObject.get(TITLE_KEY).asString else null
            val relativeUrl = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, RELATIVE_URL_KEY)) jsonObject.get(RELATIVE_URL_KEY).asString else null
            // If the item count is absent, 5 items are assumed, whereas BlockLayoutDeserializer
            // uses 0.
            val nbItems = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, NUMBER_OF_ITEMS_KEY)) jsonObject.get(NUMBER_OF_ITEMS_KEY).asInt else 5
            var blockType = BlockType.DEFAULT

            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, BLOCK_TYPE_KEY)) {
                // The mapping is the same as for home-page blocks: 2, 3 and 4 select a specific
                // type, and any other int keeps DEFAULT. For example, 4 gives MAGAZINE.
                when (jsonObject.get(BLOCK_TYPE_KEY).asInt) {
                    2 -> blockType = BlockType.ELECTION_TIMELINE
                    3 -> blockType = BlockType.GALLERY
                    4 -> blockType = BlockType.MAGAZINE
                }
            }

            // The keyword alone decides whether a layout is built; a missing title is kept as
            // null.
            relativeUrl?.let {
                result = KeywordBlockLayout(title = title, relativeUrl = it, numberOfItems = nbItems, blockType = blockType)
            }
        }

        return result
    }

    companion object {
        private const val TITLE_KEY = "title"
        private const val RELATIVE_URL_KEY = "keyword"
        private const val NUMBER_OF_ITEMS_KEY = "nbItems"
        private const val BLOCK_TYPE_KEY = "model"
    }
}
