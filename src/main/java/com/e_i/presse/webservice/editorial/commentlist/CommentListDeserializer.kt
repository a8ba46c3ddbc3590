/*
 * Gson deserializer that turns a JSON array into a CommentList. ParserUtils.deserializeList hands
 * each element to the Comment adapter through the context.
 */
package com.e_i.presse.webservice.editorial.commentlist

import com.e_i.presse.businessmodel.editorial.Comment
import com.e_i.presse.businessmodel.editorial.CommentList
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class CommentListDeserializer : JsonDeserializer<CommentList> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): CommentList? {

        // Both a context and an array are needed; an object, a primitive or a missing context
        // yields null instead of an exception.
        if (context != null) {
            if (json != null && json.isJsonArray) {
                val list = ParserUtils.deserializeList(context, json, Comment::class.java)
                return CommentList(list)
            }
        }
        return null
    }

}
