/*
 * Runs a criteria search at gevt/searchBy and inherits POST and PsoResults parsing from
 * SearchWebserviceBase. Every filter, including the paging values, is added as a parameter.
 */
package com.e_i.presse.webservice.pso

import com.e_i.presse.businessmodel.pso.PsoResults
import com.e_i.presse.core.webservice.WebServiceListenerBase2
import com.e_i.presse.utils.DateUtils
import java.util.Date

class SearchByWebservice(extended: Boolean, category: String?, locationKey: String?, locationLabel: String?,
                         startDate: Date?, endDate: Date?, text: String?, nbPremium: Int, page: Int,pageSize : Int,
                         listener: WebServiceListenerBase2<PsoResults> = WebServiceListenerBase2()
) : SearchWebserviceBase("gevt/searchBy", listener) {

    init {
        addParameter("extended", extended)
        addParameter("category", category)
        // The location key and label are sent under the localisationKey and localisationLabel
        // names.
        addParameter("localisationKey", locationKey)
        addParameter("localisationLabel", locationLabel)
        // Dates are formatted with DateUtils.getDateUtcFormat. A null date is added as a null
        // value here rather than skipped.
        addParameter("startDate", if (startDate != null) DateUtils.getDateUtcFormat(startDate) else null)
        addParameter("endDate", if (endDate != null) DateUtils.getDateUtcFormat(endDate) else null)
        addParameter("text",text)
        addParameter("nbPremium", nbPremium)
        addParameter("page", page)
        // The page size goes out under the name size, as in SearchByUrlWebservice.
        addParameter("size", pageSize)
    }
}
