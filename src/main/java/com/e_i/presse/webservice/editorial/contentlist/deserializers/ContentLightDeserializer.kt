/*
 * Converts one list-item JSON object into a ContentLight, or into null when its type is absent or
 * not recognised by ContentParserUtils. The type is checked first, then every field is read, then
 * six required values are asserted non-null before construction, so a recognised item missing one
 * of them throws rather than returning null. Images, keywords and folder items are handed to
 * ParserUtils together with the Gson context, so the adapters registered in ContentsJsonParser
 * read them.
 */
package com.e_i.presse.webservice.editorial.contentlist.deserializers

import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.ContentType
import com.e_i.presse.core.webservice.ParserUtils
import com.e_i.presse.webservice.editorial.ContentParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class ContentLightDeserializer : JsonDeserializer<ContentLight> {

    companion object {
        private const val KEY_KEY = "key"
        private const val URL_KEY = "url"
        private const val TITLE_KEY = "title"
        private const val HEADLINE_KEY = "headline"
        private const val TEXT_KEY = "text"
        private const val IMAGE_KEY = "image"
        private const val OPTIONAL_IMAGES_KEY = "images"
        private const val DATE_KEY = "date"
        private const val PUBLICATIONDATE_KEY = "publicationDate"
        private const val VIEWS_KEY = "views"
        private const val MAIN_KEYWORD_KEY = "keyword"
        private const val KEYWORDS_KEY = "keywords"
        private const val IS_RESTRICTED_KEY = "protected"
        /** Type attr */
        private const val TYPE_KEY = "type"
        /** Folder items */
        private const val FOLDER_KEY = "folder"
        private const val FOLDER_ITEMS_KEY = "items"
        /** Ongoing live flag */
        private const val ONGOING_LIVE_KEY = "isOngoingLive"
        //Display alternate
        private const val STYLE_KEY = "style"
        private const val ALTERNATE_VALUE = "alternate"
    }


    /**
     * Returns a folder only when it has an items list; a folder holding just a url yields null.
     * The context is non-null here because deserialize has already returned for a null context.
     */
    private fun deserializeFolder(context : JsonDeserializationContext?, value : JsonElement?) : ContentLight.Folder?
    {
        if(value != null && !value.isJsonNull && value.isJsonObject)
        {
            val valueJObj = value.asJsonObject
            val items = if(ParserUtils.checkPresenceAndNotNullValue(valueJObj, FOLDER_ITEMS_KEY))
            {
                // Passing the context with ContentLight as the element type lets the registered
                // ContentLightDeserializer read each folder item.
                ParserUtils.deserializeList<ContentLight>(context!!, valueJObj.get(FOLDER_ITEMS_KEY), ContentLight::class.java)
            }
            else null
            val url = if(ParserUtils.checkPresenceAndNotNullValue(valueJObj, URL_KEY))
            {
                valueJObj.get(URL_KEY).asString
            }
            else null
            return items?.let { ContentLight.Folder(items, url) }
        }
        return null
    }

    /**
     * Only the exact, case-sensitive value alternate selects ALTERNATE; any other string, such as
     * Alternate, gives DEFAULT.
     */
    private fun getDisplayStyle(value : String) : ContentLight.DisplayStyle
    {
        return if (value == ALTERNATE_VALUE) ContentLight.DisplayStyle.ALTERNATE else ContentLight.DisplayStyle.DEFAULT
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ContentLight? {
        // Bails out before reading any field, so a null element or a non-object value never throws
        // here.
        if(context == null || json == null || json.isJsonNull || !json.isJsonObject)
        {
            return null
        }
        val contentJObj = json.asJsonObject
        /** Recover type of data content*/
        val contentType = if(ParserUtils.checkPresenceAndNotNullValue(contentJObj, TYPE_KEY))
        {
            ContentParserUtils.getContentType(contentJObj.get(TYPE_KEY).asString)
        }
        else ContentType.UNKNOWN
        // Unknown types are skipped by returning null rather than throwing; ContentsWebserviceBase
        // later strips such nulls from the items list.
        if(contentType == ContentType.UNKNOWN)
        {
            //If type is unknown => not able to process the object
            return null
        }
        //Mandatory fields
        val key = if(ParserUtils.checkPresenceAndNotNullValue(contentJObj, KEY_KEY))
        {
            // Read as nullable here; key, url and title are only enforced by the checks before
            // construction.
            contentJObj.get(KEY_KEY).asString
        }
        else null
        val url = if(ParserUtils.checkPresenceAndNotNullValue(contentJObj, URL_KEY))
        {
            contentJObj.get(URL_KEY).asString
        }
        else null
        val title = if(ParserUtils.checkPresenceAndNotNullValue(contentJObj, TITLE_KEY))
        {
            contentJObj.get(TITLE_KEY).asString
        }
        else null
        //Optional fields
        val headline = if(ParserUtils.checkPresenceAndNotNullValue(contentJObj, HEADLINE_KEY))
        {
            contentJObj.get(HEADLINE_KEY).asString
        }
        else null
        val teasing = if(ParserUtils.checkPresenceAndNotNullValue(contentJObj, TEXT_KEY))
        {
            contentJObj.get(TEXT_KEY).asString
        }
        else null
        val image = if(ParserUtils.checkPresenceAndNotNullValue(contentJObj, IMAGE_KEY))
        {
            ParserUtils.deserializeObject<Image>(context, contentJObj.get(IMAGE_KEY), Image::class.java)
        }
        else null
        // Read by OptionalImagesDeserializer through the context, kept apart from the single image
        // field.
        val optionalImages = if(ParserUtils.checkPresenceAndNotNullValue(contentJObj, OPTIONAL_IMAGES_KEY))
        {
            ParserUtils.deserializeObject<ContentLight.OptionalImages>(context, contentJObj.get(OPTIONAL_IMAGES_KEY), ContentLight.OptionalImages::class.java)
        }
        else null
        //Date parsing
        val contentDate = if(ParserUtils.checkPresenceAndNotNullValue(contentJObj, DATE_KEY))
        {
            // Only date is required; publicationDate below may stay null without failing the item.
            val jsonDate = contentJObj.get(DATE_KEY).asString
            ParserUtils.parseDateWithTime(jsonDate)
        }
        else null
        val contentPublicationDate = if(ParserUtils.checkPresenceAndNotNullValue(contentJObj, PUBLICATIONDATE_KEY))
        {
            val jsonDate = contentJObj.get(PUBLICATIONDATE_KEY).asString
            ParserUtils.parseDateWithTime(jsonDate)
        }
        else null
        //Views
        val views = if(ParserUtils.checkPresenceAndNotNullValue(contentJObj, VIEWS_KEY))
        {
            // A missing views key counts as 0; a non-numeric string would make asInt throw
            // instead.
            contentJObj.get(VIEWS_KEY).asInt
        }
        else 0
        //Is protected object item ?
        val isProtected = if(ParserUtils.checkPresenceAndNotNullValue(contentJObj, IS_RESTRICTED_KEY))
        {
            // The JSON key is protected; a missing key means not protected.
            contentJObj.get(IS_RESTRICTED_KEY).asBoolean
        }
        else false
        /** Keywords */
        //If keyword is null this NPE is thrown on the following last block without null check
        val keyword = if(ParserUtils.checkPresenceAndNotNullValue(contentJObj, MAIN_KEYWORD_KEY))
        {
            ParserUtils.deserializeObject<Keyword>(context, contentJObj.get(MAIN_KEYWORD_KEY), Keyword::class.java)
        }
        else null
        val keywords = if(ParserUtils.checkPresenceAndNotNullValue(contentJObj, KEYWORDS_KEY))
        {
            ParserUtils.deserializeList<Keyword>(context, contentJObj.get(KEYWORDS_KEY), Keyword::class.java)
        }
        else null
        /** Folder */
        val folder = if(ParserUtils.checkPresenceAndNotNullValue(contentJObj, FOLDER_KEY))
        {
            // Folder content comes from deserializeFolder, which gives null when the folder object
            // lacks items.
            deserializeFolder(context, contentJObj.get(FOLDER_KEY))
        }
        else null
        /** Display style */
        val displayStyle = if(ParserUtils.checkPresenceAndNotNullValue(contentJObj, STYLE_KEY))
        {
            // Falls back to DEFAULT both when style is absent and when it holds an unrecognised
            // value.
            getDisplayStyle(contentJObj.get(STYLE_KEY).asString)
        }
        else ContentLight.DisplayStyle.DEFAULT
        /** Ongoing live */
        val isOngoingLive = if(ParserUtils.checkPresenceAndNotNullValue(contentJObj, ONGOING_LIVE_KEY))
        {
            contentJObj.get(ONGOING_LIVE_KEY).asBoolean
        }
        else false
        //Mandatory params check
        key!!
        url!!
        title!!
        contentDate!!
        keyword!!
        keywords!!
        //Object creation
        return ContentLight(key, url, title, headline, teasing, image, optionalImages, contentDate, contentPublicationDate, views, isProtected,
                            contentType, keyword, keywords, folder, displayStyle, isOngoingLive)
    }
}
