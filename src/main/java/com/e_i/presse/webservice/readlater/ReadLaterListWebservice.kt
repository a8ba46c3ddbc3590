/*
 * Describes a POST call that asks for contents by a list of keys and reads the answer with
 * ContentsJsonParser.
 */
package com.e_i.presse.webservice.readlater

import com.e_i.presse.webservice.JsonWebserviceBase
import com.e_i.presse.webservice.editorial.contentlist.ContentsDto
import com.e_i.presse.webservice.editorial.contentlist.ContentsJsonParser
import com.e_i.presse.webservice.editorial.contentlist.ContentsResponse
import com.ei.webservice.WebService

class ReadLaterListWebservice(keyList: List<String>)
    : JsonWebserviceBase<ContentsDto, ContentsResponse, ContentsJsonParser>(WEB_SERVICE_NAME) {

    companion object {
        private const val WEB_SERVICE_NAME = "grdc/listbykeys"
        private const val PARAMETER_KEY = "keys"
    }

    init {
        // The keys travel as one JSON array string, so listOf("a", "b") is sent as ["a","b"] and
        // an empty list is sent as [].
        addParameter(PARAMETER_KEY, ReadLaterParserUtils.getListString(keyList))
    }

    public override fun getParser(): ContentsJsonParser {
        return ContentsJsonParser()
    }

    override fun getHttpMethod(): WebService.HTTP_METHOD {
        return WebService.HTTP_METHOD.POST
    }
}
