/*
 * Builds one of several MenuBase subclasses from a JSON object, choosing the subclass by its
 * "type" string. The shared fields key, title, start and end are read once up front. Each branch
 * then reads its own extra fields, checks which ones it requires and returns null when any of them
 * is missing or blank. Nested values are handed back to the Gson context by target type: folder
 * items, display type, content filter, keyword blocks and editions. Folder items therefore pass
 * again through whatever adapter the context holds for MenuBase. A blank or unknown type also
 * gives null.
 */
package com.e_i.presse.webservice.menu.deserializers

import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.businessmodel.menu.ContentTypeFilter
import com.e_i.presse.businessmodel.menu.FolderDisplayType
import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.businessmodel.menu.MenuEdition
import com.e_i.presse.businessmodel.menu.MenuEditionsFolder
import com.e_i.presse.businessmodel.menu.MenuExternal
import com.e_i.presse.businessmodel.menu.MenuFolder
import com.e_i.presse.businessmodel.menu.MenuHighlightedFormats
import com.e_i.presse.businessmodel.menu.MenuLastContent
import com.e_i.presse.businessmodel.menu.MenuListByBlock
import com.e_i.presse.businessmodel.menu.MenuListContent
import com.e_i.presse.businessmodel.menu.MenuLocationList
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type
import java.util.Date

class MenuDeserializer : JsonDeserializer<MenuBase> {
    override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
    ): MenuBase? {

        // Null or non-object input gives null. A missing context also gives null, because several
        // branches deserialize nested values through it.
        if ( context == null ||
                json == null ||
                json.isJsonNull ||
                !json.isJsonObject )
            return null

        val jsonObject: JsonObject = json.asJsonObject

        // Key and title stay nullable here and each branch decides whether it needs them. The town
        // and specificFormat branches never use the title.
        val key: String? = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, KEY)) jsonObject[KEY].asString else null
        val title: String? = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TITLE_KEY)) jsonObject[TITLE_KEY].asString else null

        val startDateString: String? = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, START_DATE_KEY)) jsonObject[START_DATE_KEY].asString else null
        // A date is parsed only when its string is present; otherwise it stays null. Every branch
        // passes start and end through unchanged.
        val start: Date? = if (startDateString != null) ParserUtils.parseDateWithTime(startDateString) else null
        val endDateString: String? = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, END_DATE_KEY)) jsonObject[END_DATE_KEY].asString else null
        val end: Date? = if (endDateString != null) ParserUtils.parseDateWithTime(endDateString) else null

        val type: String? = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TYPE_KEY)) jsonObject[TYPE_KEY].asString else null
        // A missing or blank type stops here, before any branch runs.
        if ( type.isNullOrBlank() ) return null

        // Type matching is exact and case-sensitive, so "Folder" reaches the else branch and
        // returns null.
        when (type) {
            EXTERNAL_VALUE -> {
                val urlValue: String? =
                        if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, URL_KEY)) jsonObject[URL_KEY].asString
                        else null

                // An external link needs key, title and url all non-blank.
                if ( key.isNullOrBlank()
                        || title.isNullOrBlank()
                        || urlValue.isNullOrBlank() )
                    return null

                return MenuExternal(
                        key = key,
                        title = title,
                        startDate = start,
                        endDate = end,
                        url = urlValue
                )
            }
            FOLDER_VALUE -> {
                // Items are deserialized one by one, and any element that comes back null is
                // skipped. For example, three entries where one has an unknown type give a folder
                // with two sub-menus. An empty array still gives an empty, non-null list.
                val items: List<MenuBase>? = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, FOLDER_ITEMS_KEY))
                    ArrayList<MenuBase>().apply {
                        jsonObject.getAsJsonArray(FOLDER_ITEMS_KEY)
                                .forEach { jsonElement: JsonElement? ->
                                    context.deserialize<MenuBase?>(
                                            jsonElement,
                                            MenuBase::class.java)?.let {
                                        add(it)
                                    }
                                }
                    }
                else
                    null

                // When present, the display type is resolved through the context as
                // FolderDisplayType; otherwise it defaults to FOLD.
                val displayType: FolderDisplayType = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, FOLDER_DISPLAYTYPE_KEY))
                    context.deserialize<FolderDisplayType>(jsonObject[FOLDER_DISPLAYTYPE_KEY], FolderDisplayType::class.java)
                else
                    FolderDisplayType.FOLD

                // A folder needs a non-blank key and title and the items field present. An empty
                // list of sub-menus is accepted.
                if ( key.isNullOrBlank()
                        || title.isNullOrBlank()
                        || items == null )
                    return null

                return MenuFolder(
                        key = key,
                        title = title,
                        startDate = start,
                        endDate = end,
                        subMenus = items,
                        displayType = displayType
                )
            }
            CONTENT_LIST_VALUE -> {
                val keywordValue =
                        if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, CONTENT_LIST_KEYWORD_KEY))
                            jsonObject[CONTENT_LIST_KEYWORD_KEY].asString
                        else null

                // For this type the keyword is mandatory, together with key and title.
                if ( key.isNullOrBlank()
                        || title.isNullOrBlank()
                        || keywordValue.isNullOrBlank() )
                    return null

                return MenuListContent(
                        key = key,
                        title = title,
                        startDate = start,
                        endDate = end,
                        keyword = keywordValue
                )
            }
            LOCATION_VALUE -> {
                // A town list needs only a non-blank key; the title and all other fields are
                // ignored.
                if ( key.isNullOrBlank() ) return null

                return MenuLocationList(
                        key = key,
                        startDate = start,
                        endDate = end
                )
            }
            LIST_BY_BLOCK_VALUE -> {
                // keyValue reads the same field as key above. The branch then requires a title, a
                // url and a non-null blocks list parsed as KeywordBlockLayout.
                val keyValue = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, KEY)) jsonObject[KEY].asString else null
                val urlValue = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, URL_KEY)) jsonObject[URL_KEY].asString else null
                val blocks: List<KeywordBlockLayout>? = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, BLOCKS_KEY))
                    ParserUtils.deserializeList(context, jsonObject[BLOCKS_KEY], KeywordBlockLayout::class.java)
                else
                    null

                if ( keyValue.isNullOrBlank()
                        || title.isNullOrBlank()
                        || urlValue.isNullOrBlank()
                        || blocks == null )
                    return null

                return MenuListByBlock(
                        key = keyValue,
                        title = title,
                        url = urlValue,
                        startDate = start,
                        endDate = end,
                        blocks = blocks
                )
            }
            HIGHLIGHTED_FORMATS_VALUE -> {
                // Like town, this type needs only a key and drops the title.
                if ( key.isNullOrBlank() ) return null

                return MenuHighlightedFormats(
                        key = key,
                        startDate = start,
                        endDate = end
                )
            }
            LAST_CONTENT_VALUE -> {
                // Unlike contentList, the keyword here is optional and is passed on as null when
                // absent.
                val keywordValue = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, LAST_CONTENT_KEYWORD_KEY))
                    jsonObject[LAST_CONTENT_KEYWORD_KEY].asString
                else null

                // Inside this branch, this local ContentTypeFilter hides the outer type string. A
                // missing filter defaults to ALL, and a present one goes through the context as
                // ContentTypeFilter.
                val type: ContentTypeFilter = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, LAST_CONTENT_TYPE_KEY))
                    context.deserialize(jsonObject[LAST_CONTENT_TYPE_KEY], ContentTypeFilter::class.java)
                else
                    ContentTypeFilter.ALL

                if (key.isNullOrBlank()
                        || title.isNullOrBlank()) return null

                return MenuLastContent(
                        key = key,
                        title = title,
                        startDate = start,
                        endDate = end,
                        filter = type,
                        keyword = keywordValue
                )
            }
            EDITIONS_FOLDER_VALUE -> {
                // Editions are parsed as MenuEdition through ParserUtils.deserializeList. The
                // folder is rejected only when the items field is absent, not when the list is
                // empty.
                val items: List<MenuEdition>? = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, FOLDER_ITEMS_KEY)) {
                    ParserUtils.deserializeList(context, jsonObject[FOLDER_ITEMS_KEY], MenuEdition::class.java)
                } else {
                    null
                }

                if ( key.isNullOrBlank()
                        || title.isNullOrBlank()
                        || items == null)
                    return null

                return MenuEditionsFolder(
                        key = key,
                        title = title,
                        startDate = start,
                        endDate = end,
                        editions = items
                )

            }
            else -> {
                // Any type string not matched above gives null.
                return null
            }
        }
    }

    companion object {
        private const val KEY = "key"
        private const val TITLE_KEY = "title"
        private const val START_DATE_KEY = "start"
        private const val END_DATE_KEY = "end"
        private const val URL_KEY = "url"
        private const val TYPE_KEY = "type"
        private const val EXTERNAL_VALUE = "external"
        private const val FOLDER_VALUE = "folder"
        private const val CONTENT_LIST_VALUE = "contentList"
        private const val LIST_BY_BLOCK_VALUE = "listByBlock"
        private const val HIGHLIGHTED_FORMATS_VALUE = "specificFormat"
        private const val CONTENT_LIST_KEYWORD_KEY = "keyword"
        private const val LAST_CONTENT_VALUE = "contentListByType"
        private const val LAST_CONTENT_KEYWORD_KEY = "keyword"
        private const val LAST_CONTENT_TYPE_KEY = "filter"
        private const val LOCATION_VALUE = "town"
        private const val FOLDER_ITEMS_KEY = "items"
        private const val FOLDER_DISPLAYTYPE_KEY = "displayType"
        private const val EDITIONS_FOLDER_VALUE = "folderEdition"
        private const val BLOCKS_KEY = "blocks"
    }
}
