/*
 * Runs a location search at gloc/search and delivers a List of Location to the listener, which
 * defaults to a new WebServiceListenerBase2.
 */
package com.e_i.presse.webservice.pso

import com.e_i.presse.businessmodel.pso.`object`.Location
import com.e_i.presse.core.webservice.WebServiceListenerBase2
import com.e_i.presse.webservice.JsonWebserviceBase

class LocationWebservice(text: String, types: String, nbResults : Int, listener : WebServiceListenerBase2<List<Location>> = WebServiceListenerBase2()
) : JsonWebserviceBase<List<Location>, LocationResponse, LocationParser>(
        "gloc/search", listenerBase = listener
        ) {

    init {
        // The search text, the types filter and the nbResults count are each sent as their own
        // parameter.
        addParameter("text", text)
        addParameter("types", types)
        // nbResults is passed through unchanged; no range check is made here.
        addParameter("nbResults", nbResults)
    }

    override fun getParser(): LocationParser {
        return LocationParser()
    }
}
