/*
 * Maps a comment JSON object to a Comment. It returns null when the element is not an object, when
 * no deserialization context is given, or when the title, text, author or date is missing. The
 * image is read through the context, so ImageDeserializer handles it, and it is the only optional
 * part.
 */
package com.e_i.presse.webservice.editorial.contentdetail.deserializers

import com.e_i.presse.businessmodel.editorial.Comment
import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class CommentDeserializer : JsonDeserializer<Comment> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Comment? {
        var comment: Comment? = null
        // The context is required even though only the avatar uses it, so a call without one
        // yields null for any input.
        if (context != null && json != null && !json.isJsonNull && json.isJsonObject) {
            val jsonObject = json.asJsonObject
            val title = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TITLE_KEY))
                jsonObject[TITLE_KEY].asString
            else
                null

            val text = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TEXT_KEY))
                jsonObject[TEXT_KEY].asString
            else
                null

            val author = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, AUTHOR_KEY))
                jsonObject[AUTHOR_KEY].asString
            else
                null

            val avatar = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, AVATAR_KEY))
                ParserUtils.deserializeObject(context, jsonObject[AVATAR_KEY], Image::class.java)
            else null

            // If parseDateWithTime returns null, the check below drops the whole comment, just as
            // a missing date key does.
            val date = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, DATE_KEY))
                ParserUtils.parseDateWithTime(jsonObject[DATE_KEY].asString)
            else
                null

            // Empty strings pass these checks; only absent or JSON-null fields cause a rejection.
            if (title != null && text != null && author != null && date != null) {
                comment = Comment(title, text, author, date, avatar)
            }
        }

        return comment
    }

    companion object {
        private const val TITLE_KEY = "title"
        private const val TEXT_KEY = "text"
        private const val AUTHOR_KEY = "author"
        private const val AVATAR_KEY = "image"
        private const val DATE_KEY = "date"
    }
}
