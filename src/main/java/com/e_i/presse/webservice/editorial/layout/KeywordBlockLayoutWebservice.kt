/*
 * Requests refreshed keyword blocks from grdc/updatemesactus, sending the caller's block string as
 * one parameter. It uses the JSON base directly rather than the gsoc POST base, and
 * KeywordBlockLayoutJsonParser reads the reply.
 */
package com.e_i.presse.webservice.editorial.layout

import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout
import com.e_i.presse.webservice.JsonWebserviceBase

class KeywordBlockLayoutWebservice(blocksUrls: String) : JsonWebserviceBase<@JvmSuppressWildcards List<KeywordBlockLayout>, KeywordBlockLayoutResponse, KeywordBlockLayoutJsonParser>("grdc/updatemesactus?") {

    init {
        // The string is sent as one value exactly as given, so any joining of several block URLs
        // must be done by the caller.
        addParameter(PARAM_BLOCKS, blocksUrls)
    }

    override fun getParser(): KeywordBlockLayoutJsonParser {
        return KeywordBlockLayoutJsonParser()
    }

    companion object {
        private const val PARAM_BLOCKS = "blocks"
    }

}
