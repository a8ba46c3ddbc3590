/*
 * Gson deserializer that builds one Comment from a JSON object with the capitalised keys Title,
 * Text, Author, Date and Avatar. Title, text, author and a parsed date are all required. If any of
 * them is absent or JSON null, or the date yields null, the method returns null instead of
 * throwing. The avatar is optional and becomes an Image that also carries the author.
 */
package com.e_i.presse.webservice.editorial.commentlist

import com.e_i.presse.businessmodel.editorial.Comment
import com.e_i.presse.businessmodel.editorial.Image
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Date

class CommentDeserializer : JsonDeserializer<Comment> {

    companion object {
        private const val TITLE_KEY = "Title"
        private const val TEXT_KEY = "Text"
        private const val AUTHOR_KEY = "Author"
        private const val DATE_KEY = "Date"
        private const val AVATAR_KEY = "Avatar"
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Comment? {


        var comment: Comment? = null

        if (json != null && !json.isJsonNull && json.isJsonObject) {
            val jsonObject = json.asJsonObject
            val title: String? = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TITLE_KEY)) jsonObject.get(TITLE_KEY).asString else null
            val text: String? = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TEXT_KEY)) jsonObject.get(TEXT_KEY).asString else null
            val author: String? = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, AUTHOR_KEY)) jsonObject.get(AUTHOR_KEY).asString else null

            var image: Image? = null

            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, AVATAR_KEY))
            {
                val avatarUrlStr = jsonObject.get(AVATAR_KEY).asString
                // Author may be null here when its key is missing, though the comment is then
                // dropped by the check below anyway.
                image = Image(avatarUrlStr, author)
            }

            var date: Date? = null

            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, DATE_KEY))
            {
                val dateStr = jsonObject.get(DATE_KEY).asString


                // A null result from parseDateInLine counts as a missing date in the check below.
                date = ParserUtils.parseDateInLine(dateStr)
            }

            // An avatar alone never keeps a comment; for example, an entry with Avatar but no Date
            // returns null.
            if (title != null && text != null && author != null && date != null) {
                comment = Comment(title, text, author, date, image)
            }
        }

        return comment
    }
}
