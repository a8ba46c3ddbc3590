/*
 * Posts a comment to the postcomment endpoint through the gsoc POST base. It sends the encoded
 * payload together with a title and a body text, on top of the base's default parameters, and
 * SendCommentJsonParser reads the reply.
 */
package com.e_i.presse.webservice.editorial.gsoc

class SendCommentWebservice(encodedData: String, title: String, text: String) : GsocPostWebserviceBase<String, SendCommentResponse, SendCommentJsonParser>("postcomment?") {

    init {
        // The title and text are added as given, with no length or emptiness check here.
        addParameter(PARAM_ENCRYPTED_DATA, encodedData)
        addParameter(PARAM_TITLE, title)
        addParameter(PARAM_TEXT, text)
    }

    override fun getParser(): SendCommentJsonParser {
        return SendCommentJsonParser()
    }

    companion object {
        private const val PARAM_ENCRYPTED_DATA = "encdata"
        private const val PARAM_TITLE = "title"
        private const val PARAM_TEXT = "text"
    }

}
