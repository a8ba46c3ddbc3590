/*
 * Shared base for PSO search requests. Subclasses supply only the path and their parameters, while
 * this class fixes the parser to PsoResultsParser and the method to POST.
 */
package com.e_i.presse.webservice.pso

import com.e_i.presse.businessmodel.pso.PsoResults
import com.e_i.presse.core.webservice.WebServiceListenerBase2
import com.e_i.presse.webservice.JsonWebserviceBase
import com.ei.webservice.WebService

abstract class SearchWebserviceBase(
        url: String, listener: WebServiceListenerBase2<PsoResults>
) : JsonWebserviceBase<PsoResults, PsoResultsResponse, PsoResultsParser>(url, listenerBase = listener) {

    /**
     * A new parser is created on every call.
     */
    override fun getParser(): PsoResultsParser {
        return PsoResultsParser()
    }

    override fun getHttpMethod(): WebService.HTTP_METHOD {
        return WebService.HTTP_METHOD.POST
    }
}
