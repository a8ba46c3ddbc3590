/*
 * Converts KeywordBlockLayout to and from a flat JSON object with title, relative URL, item count
 * and block type. Reading rebuilds a layout only when a non-empty relative URL is present;
 * otherwise it returns null.
 */
package com.e_i.presse.storage.serializer

import com.e_i.presse.businessmodel.editorial.layout.BlockType
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class KeywordBlockLayoutSerializer : JsonSerializer<KeywordBlockLayout>,
    JsonDeserializer<KeywordBlockLayout> {
    companion object {
        /**
         * These keys are shared by both directions, so renaming one breaks reading of values that
         * are already stored.
         */
        private const val TITLE_KEY = "title"
        private const val ITEM_NUMBER_KEY = "numberOfItems"
        private const val RELATIVE_URL_KEY = "relativeUrl"
        private const val TYPE_KEY = "type"
        private const val MODEL_KEY = "blockType"
    }


    override fun serialize(
        src: KeywordBlockLayout?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        val jsonObject = JsonObject()

        // A null src returns null, and the empty JSON object built above is discarded.
        return src?.let {
            // type identifier of keyword block layouts
            jsonObject.addProperty(TYPE_KEY, -563512417107309855L)
            jsonObject.addProperty(ITEM_NUMBER_KEY, src.numberOfItems)
            jsonObject.addProperty(RELATIVE_URL_KEY, src.relativeUrl)
            jsonObject.addProperty(TITLE_KEY, src.title)
            // The block type is written as its integer value. On reading, only GALLERY, MAGAZINE
            // and ELECTION_TIMELINE are recognised, and every other value comes back as DEFAULT.
            jsonObject.addProperty(MODEL_KEY, src.blockType.value)
            jsonObject
        }
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): KeywordBlockLayout? {
        // The "type" property is written on serialize but never read here. The result stays null
        // unless the input is an object with a usable relative URL.
        var result: KeywordBlockLayout? = null
        if (!json.isJsonNull && json.isJsonObject) {
            val rsp = json.asJsonObject
            val title = if (ParserUtils.checkPresenceAndNotNullValue(rsp, TITLE_KEY))
                rsp.get(TITLE_KEY).asString else null
            val relativeUrl = if (ParserUtils.checkPresenceAndNotNullValue(rsp, RELATIVE_URL_KEY))
                rsp.get(RELATIVE_URL_KEY).asString else null
            val numberOfItems = if (ParserUtils.checkPresenceAndNotNullValue(rsp, ITEM_NUMBER_KEY))
                // Each field is read only when ParserUtils.checkPresenceAndNotNullValue passes.
                // Otherwise title and relativeUrl become null and numberOfItems becomes 0.
                rsp.get(ITEM_NUMBER_KEY).asInt else 0
            // Starts at DEFAULT and is overwritten only when the stored int equals one of the
            // three recognised values. For example, GALLERY's value gives GALLERY, and any unknown
            // int stays DEFAULT.
            var modelType: BlockType = BlockType.DEFAULT
            if (ParserUtils.checkPresenceAndNotNullValue(rsp, MODEL_KEY)){
                val type = rsp.get(MODEL_KEY).asInt
                if (type == BlockType.GALLERY.value){
                    modelType = BlockType.GALLERY
                }
                if (type == BlockType.MAGAZINE.value){
                    modelType =BlockType.MAGAZINE
                }
                if (type == BlockType.ELECTION_TIMELINE.value){
                    modelType = BlockType.ELECTION_TIMELINE
                }
            }
            // Gates construction on the URL. For example, {"relativeUrl":"","title":"A"} gives
            // null, while a non-empty relativeUrl with no other keys gives a layout with a null
            // title, 0 items and DEFAULT type.
            if (relativeUrl.isNullOrEmpty().not()) {
                result = KeywordBlockLayout(
                    title = title,
                    relativeUrl = relativeUrl,
                    numberOfItems = numberOfItems,
                    blockType = modelType
                )
            }
        }
        return result
    }
}
