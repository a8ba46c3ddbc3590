/*
 * Configures parsing of the comment list reply. Gson builds CommentList with
 * CommentListDeserializer and each Comment with CommentDeserializer, and the base class gets
 * CommentListResponse as the type to produce.
 */
package com.e_i.presse.webservice.editorial.commentlist

import com.e_i.presse.businessmodel.editorial.Comment
import com.e_i.presse.businessmodel.editorial.CommentList
import com.e_i.presse.core.webservice.JsonParserBase
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class CommentListJsonParser : JsonParserBase<CommentListResponse>() {

    override fun getWSResponseClass(): Class<CommentListResponse>
    {
        return CommentListResponse::class.java
    }


    override fun createGson(): Gson {
        // Both adapters must sit on the same Gson, because the list deserializer reaches the
        // comment one only through the context.
        return GsonBuilder()
                .registerTypeAdapter(CommentList::class.java, CommentListDeserializer())
                .registerTypeAdapter(Comment::class.java, CommentDeserializer())
                .create()
    }




}
