/*
 * Converts a JSON object into a KeywordBlock whose layout carries a title, a keyword and an item
 * count, with the block type fixed to DEFAULT. Content items go through the Gson context as a
 * List<ContentLight>, and links go through ParserUtils.deserializeList, so both depend on the
 * adapters registered for those element types. The keyword is the only field whose absence drops
 * the whole block.
 */
package com.e_i.presse.webservice.editorial.contentlist.deserializers

import com.e_i.presse.businessmodel.editorial.ListLink
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.layout.BlockType
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlock
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.ArrayList

/**
 * A Gson deserializer for a keyword block.
 */
class KeywordBlockDeserializer : JsonDeserializer<KeywordBlock> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): KeywordBlock? {
        // A null context is rejected up front because both nested lists are deserialized through
        // it.
        if (json == null || context == null || json.isJsonNull || !json.isJsonObject) {
            return null
        }

        val jsonObject = json.asJsonObject
        return with(ParserUtils) {
            val title = if (jsonObject.checkPresenceAndNotNullValue(TITLE_KEY)) {
                jsonObject.get(TITLE_KEY).asString
            } else {
                ""
            }
            val keyword = if (jsonObject.checkPresenceAndNotNullValue(KEYWORD_KEY)) {
                jsonObject.get(KEYWORD_KEY).asString
            } else {
                null
            }
            // nbItems is stored as received and defaults to 0; nothing checks it against the size
            // of items.
            val numberOfItems = if (jsonObject.checkPresenceAndNotNullValue(NUMBER_OF_ITEMS_KEY)) {
                jsonObject.get(NUMBER_OF_ITEMS_KEY).asInt
            } else {
                0
            }
            // The parameterized List<ContentLight> type lets Gson build each element with the
            // ContentLight adapter; a missing items key gives an empty list.
            val contents: List<ContentLight> = if (jsonObject.checkPresenceAndNotNullValue(CONTENTS_KEY)) {
                context.deserialize(
                        jsonObject.get(CONTENTS_KEY),
                        TypeToken.getParameterized(List::class.java, ContentLight::class.java).type
                )
            } else {
                listOf()
            }
            val links: List<ListLink> = if (jsonObject.checkPresenceAndNotNullValue(LINKS_KEY)) {
                deserializeList(context, jsonObject.get(LINKS_KEY), ListLink::class.java)
            } else {
                ArrayList()
            }

            // Without a keyword the result is null even when items and links were parsed, e.g.
            // {"title":"T","items":[...]} yields null.
            keyword?.let {
                KeywordBlock(
                        blockLayout = KeywordBlockLayout(title, keyword, numberOfItems, BlockType.DEFAULT),
                        contents = contents,
                        links = links,
                )
            }
        }
    }

    companion object {

        private const val TITLE_KEY = "title"
        private const val KEYWORD_KEY = "keyword"
        private const val CONTENTS_KEY = "items"
        private const val LINKS_KEY = "links"
        private const val NUMBER_OF_ITEMS_KEY = "nbItems"
    }
}
