/*
 * Points the shared JSON parsing at SendCommentResponse, using the base parser's default Gson.
 */
package com.e_i.presse.webservice.editorial.gsoc

import com.e_i.presse.core.webservice.JsonParserBase

class SendCommentJsonParser : JsonParserBase<SendCommentResponse>() {

    override fun getWSResponseClass(): Class<SendCommentResponse> {
        return SendCommentResponse::class.java
    }

}
