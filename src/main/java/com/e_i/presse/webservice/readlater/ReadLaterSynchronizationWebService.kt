/*
 * Describes a POST call that sends the local read-later entries and reads back a list of
 * ReadLaterContent through ReadLaterSynchronizationParser.
 */
package com.e_i.presse.webservice.readlater

import com.e_i.presse.businessmodel.editorial.content.ReadLaterContent
import com.e_i.presse.webservice.JsonWebserviceBase
import com.ei.webservice.WebService

class ReadLaterSynchronizationWebService(readLaterContentList: List<ReadLaterContent>)
    : JsonWebserviceBase<@JvmSuppressWildcards List<ReadLaterContent>, ReadLaterSynchronizationResponse, ReadLaterSynchronizationParser>(WEB_SERVICE_NAME) {

    companion object {
        private const val WEB_SERVICE_NAME = "grdc/bookmarkedcontents"
        private const val PARAMETER_KEY_READ_LATER = "bookmarkedContents"
    }

    init {
        // The whole list is sent as one JSON array string under "bookmarkedContents", with each
        // entry written as an object with "key", "date" and "action" fields; an empty list is sent
        // as [].
        addParameter(PARAMETER_KEY_READ_LATER, ReadLaterParserUtils.getSynchronizeString(readLaterContentList))
    }

    public override fun getParser(): ReadLaterSynchronizationParser {
        return ReadLaterSynchronizationParser()
    }

    override fun getHttpMethod(): WebService.HTTP_METHOD {
        return WebService.HTTP_METHOD.POST
    }
}
