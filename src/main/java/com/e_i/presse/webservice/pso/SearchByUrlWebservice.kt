/*
 * Runs a search by url at gevt/searchByUrl. It inherits POST and PsoResultsParser from
 * SearchWebserviceBase.
 */
package com.e_i.presse.webservice.pso

import com.e_i.presse.businessmodel.pso.PsoResults
import com.e_i.presse.core.webservice.WebServiceListenerBase2

class SearchByUrlWebservice(url: String?, nbPremium: Int, page: Int, pageSize : Int,listener: WebServiceListenerBase2<PsoResults> = WebServiceListenerBase2()
) : SearchWebserviceBase("gevt/searchByUrl", listener) {

    init {
        // The url may be null and is passed on as given.
        addParameter("url", url)
        addParameter("nbPremium", nbPremium)
        addParameter("page", page)
        // The page size goes out under the name size.
        addParameter("size", pageSize)
    }
}
