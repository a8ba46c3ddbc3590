/*
 * Requests content detail from the grdc/detail? endpoint, adds the caller's relative URL as the
 * url parameter and parses the reply with ContentDetailJsonParser.
 */
package com.e_i.presse.webservice.editorial.contentdetail

import com.e_i.presse.businessmodel.editorial.content.ContentBase
import com.e_i.presse.webservice.JsonWebserviceBase

class ContentDetailWebservice(relativeUrl: String?) :
        JsonWebserviceBase<ContentBase, ContentDetailResponse, ContentDetailJsonParser>("grdc/detail?") {

    override fun getParser() = ContentDetailJsonParser()

    init {
        addParameter("url", relativeUrl)
    }
}
