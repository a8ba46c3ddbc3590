/*
 * Fetches a single PSO detail by sending the given url as a parameter to gevt/detail. The reply is
 * parsed into a PsoDetail by PsoDetailParser.
 */
package com.e_i.presse.webservice.pso

import com.e_i.presse.businessmodel.pso.PsoDetail
import com.e_i.presse.core.webservice.WebServiceListenerBase2
import com.e_i.presse.webservice.JsonWebserviceBase
import com.ei.webservice.WebService

class DetailWebservice(url: String, listener: WebServiceListenerBase2<PsoDetail> = WebServiceListenerBase2()
) : JsonWebserviceBase<PsoDetail, PsoDetailResponse, PsoDetailParser>("gevt/detail", listenerBase = listener) {

    init {
        addParameter("url", url)
    }

    override fun getParser(): PsoDetailParser {
        return PsoDetailParser()
    }

    /**
     * This request always uses POST, whatever method the base class would otherwise choose.
     */
    override fun getHttpMethod(): WebService.HTTP_METHOD {
        return WebService.HTTP_METHOD.POST
    }
}
