/*
 * Gson adapter that turns one block object from the home-page JSON into a KeywordBlockLayout,
 * returned as BlockLayoutBase. It reads the title, keyword, item count and model code, maps the
 * model code onto a BlockType, and yields null when the element is not an object or has no usable
 * keyword. FrontPageLayoutsJsonParser registers it, so each entry of a page's blocks array passes
 * through here.
 */
package com.e_i.presse.webservice.editorial.layout

import com.e_i.presse.businessmodel.editorial.layout.BlockLayoutBase
import com.e_i.presse.businessmodel.editorial.layout.BlockType
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class BlockLayoutDeserializer : JsonDeserializer<BlockLayoutBase> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): BlockLayoutBase? {
        // This stays null on every path that does not reach the keyword step.
        var result: KeywordBlockLayout? = null

        if (json != null && !json.isJsonNull && json.isJsonObject) {

            val jsonObject = json.asJsonObject
            val title = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TITLE_KEY)) jsonObject.get(TITLE_KEY).asString else null
            val keyword = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, KEYWORD_KEY)) jsonObject.get(KEYWORD_KEY).asString else null
            // If the item count is absent it becomes 0, unlike KeywordBlockLayoutDeserializer,
            // which falls back to 5.
            val nbItems = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, NUMBER_OF_ITEMS_KEY)) jsonObject.get(NUMBER_OF_ITEMS_KEY).asInt else 0
            var model = BlockType.DEFAULT

            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, MODEL_KEY)) {
                // Only codes 2, 3 and 4 change the type. For example, model 3 gives GALLERY, while
                // 1 or 7 keep DEFAULT. A value that Gson cannot read as an int throws instead of
                // falling back.
                when (jsonObject.get(MODEL_KEY).asInt) {
                    2 -> model = BlockType.ELECTION_TIMELINE
                    3 -> model = BlockType.GALLERY
                    4 -> model = BlockType.MAGAZINE
                }
            }

            // The keyword is the only required field and becomes the layout's relativeUrl. A block
            // with {"title":"X","nbItems":4} and no keyword yields null.
            keyword?.let {
                result = KeywordBlockLayout(title = title, relativeUrl = it, numberOfItems = nbItems, blockType = model)
            }
        }
        return result
    }

    companion object {
        private const val TITLE_KEY = "title"
        private const val KEYWORD_KEY = "keyword"
        private const val NUMBER_OF_ITEMS_KEY = "nbItems"
        private const val MODEL_KEY = "model"
    }
}
