/*
 * Turns a JSON object of named HTML template strings into a TemplateList, storing each recognised
 * key's string under its matching TemplateType. Gson invokes deserialize whenever a Gson built by
 * TemplateParser meets a TemplateList. Each entry is handled on its own, so the result holds only
 * the keys that matched, and unknown keys are dropped without error. A null or JSON-null input is
 * rejected with JsonParseException.
 */
package com.e_i.presse.webservice.editorial.template

import com.e_i.presse.businessmodel.editorial.html.TemplateList
import com.e_i.presse.businessmodel.editorial.html.TemplateType
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException

import java.lang.reflect.Type

class TemplateListDeserializer : JsonDeserializer<TemplateList> {
    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): TemplateList {
        // Rejects a missing element and a literal JSON null before asJsonObject is reached; for
        // example, a null body raises "Unexpected value for Template: null".
        if (json == null || json.isJsonNull) {
            throw JsonParseException("Unexpected value for Template: $json")
        }
        // Gson's asJsonObject throws IllegalStateException for anything that is not an object,
        // such as an array, so only objects get past this line.
        val `object` = json.asJsonObject
        val result = TemplateList()
        if (`object`!== null && !`object`.isJsonNull) {
            // Each value is read with asString, so a nested object as a value makes Gson throw and
            // the whole list is lost, not just that entry.
            for (header in `object`.entrySet()) {
                // Keys must match the companion constants exactly and case-sensitively; any other
                // key, including the actions2 constant, falls through the when without effect.
                when (header.key) {
                    TAG_TEMPLATE_KEY -> result.put(TemplateType.TAG, header.value.asString)
                    TAG_LIST_TEMPLATE_KEY -> result.put(TemplateType.TAG_LIST, header.value.asString)
                    TABOOLA_TEMPLATE_KEY -> result.put(TemplateType.TABOOLA, header.value.asString)
                    POOOL -> result.put(TemplateType.POOOL, header.value.asString)
                    PAYWALL_TEMPLATE_KEY -> result.put(TemplateType.PAYWALL, header.value.asString)
                    ESSENTIAL_PAYWALL_TEMPLATE_KEY -> result.put(TemplateType.ESSENTIAL_PAYWALL, header.value.asString)
                    STAND_FIRST_TEMPLATE_KEY -> result.put(TemplateType.STAND_FIRST, header.value.asString)
                    METAS_TEMPLATE_KEY -> result.put(TemplateType.META_ARTICLE, header.value.asString)
                    COMMENT_LIST_TEMPLATE_KEY -> result.put(TemplateType.COMMENT_LIST, header.value.asString)
                    COMMENT_TEMPLATE_KEY -> result.put(TemplateType.COMMENT, header.value.asString)
                    GLOBAL_TEMPLATE_KEY -> result.put(TemplateType.GLOBAL, header.value.asString)
                    HEADLINE -> result.put(TemplateType.HEADLINE, header.value.asString)
                    READING_META -> result.put(TemplateType.READING_META, header.value.asString)
                    IMAGE_TEMPLATE_KEY -> result.put(TemplateType.IMAGE, header.value.asString)
                    // "img" and "image2" are distinct keys that fill the separate types IMG and
                    // IMAGE.
                    CONTENT_IMAGE_TEMPLATE_KEY -> result.put(TemplateType.IMG, header.value.asString)
                    NO_COMMENT_TEMPLATE_KEY -> result.put(TemplateType.COMMENT_NO, header.value.asString)
                    DIDOMI_TEMPLATE_KEY -> result.put(TemplateType.DIDOMI, header.value.asString)
                }
            }
            return result
        }
        throw JsonParseException("Unexpected value for Template: $json")
    }

    /**
     * These strings are the exact JSON field names; suffixed names such as "paywall5" must match
     * verbatim, so a field sent as "paywall" would be ignored.
     */
    companion object {
        private val TAG_TEMPLATE_KEY: String = "tag"
        private val TAG_LIST_TEMPLATE_KEY: String = "tagList"
        private val TABOOLA_TEMPLATE_KEY: String = "taboola"
        private val POOOL: String = "poool"
        private val PAYWALL_TEMPLATE_KEY: String = "paywall5"
        private val ESSENTIAL_PAYWALL_TEMPLATE_KEY: String = "essentialPaywall"
        private val STAND_FIRST_TEMPLATE_KEY: String = "standFirst"
        private val METAS_TEMPLATE_KEY: String = "metaArticle"
        private val COMMENT_LIST_TEMPLATE_KEY: String = "commentList"
        private val COMMENT_TEMPLATE_KEY: String = "comment"
        private val GLOBAL_TEMPLATE_KEY: String = "global3"
        private val HEADLINE: String = "headline"
        private val READING_META: String = "readingMeta"
        private val IMAGE_TEMPLATE_KEY: String = "image2"
        private val CONTENT_IMAGE_TEMPLATE_KEY: String = "img"
        private val NO_COMMENT_TEMPLATE_KEY: String = "commentNo"
        private val DIDOMI_TEMPLATE_KEY: String = "didomi"
        private val ACTIONS_TEMPLATE_KEY: String = "actions2"
    }
}
