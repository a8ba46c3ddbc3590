/*
 * Calls the town subscription search endpoint with an id and a search text, and hands the parsed
 * towns to the given listener.
 */
package com.e_i.presse.webservice.election

import com.e_i.presse.businessmodel.ElectionTown
import com.e_i.presse.core.webservice.WebServiceListenerBase2
import com.e_i.presse.webservice.JsonWebserviceBase

class ElectionTownSearchWebService(id: String, search: String, listener: WebServiceListenerBase2<List<ElectionTown>>)
    : JsonWebserviceBase<List<ElectionTown>, ElectionTownSearchResponse, ElectionTownSearchParser>("gpol/subscriptionsearch?", listener) {

    /**
     * These parameters are added in init, which Kotlin runs after the superclass constructor has
     * finished.
     */
    init {
        addParameter("id", id)
        addParameter("search", search)
    }

    override fun getParser(): ElectionTownSearchParser
        = ElectionTownSearchParser()
}
