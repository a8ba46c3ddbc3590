/*
 * Base for content-list endpoints: subclasses supply the relative URL, ContentsJsonParser decodes
 * the body, and the listener strips null entries before handing the data on.
 */
package com.e_i.presse.webservice.editorial.contentlist

import com.e_i.presse.core.webservice.WebServiceListenerBase2
import com.e_i.presse.webservice.JsonWebserviceBase

open class ContentsWebserviceBase(relativeUrl: String) : JsonWebserviceBase<ContentsDto, ContentsResponse, ContentsJsonParser>(relativeUrl, object : WebServiceListenerBase2<ContentsDto>() {

    override fun resultParsed(data: ContentsDto) {
        // Deserializers yield null for unreadable entries and Gson keeps those nulls in lists, so
        // they are dropped here.
        data.contents = data.contents?.filterNotNull()
        data.listLinks = data.listLinks?.filterNotNull()
        super.resultParsed(data)
    }

}) {

    override fun getParser(): ContentsJsonParser {
        return ContentsJsonParser()
    }
}
