/*
 * Requests gevt/categories with no extra parameters. Results go to the given listener, which
 * defaults to a new WebServiceListenerBase2 when the caller passes none.
 */
package com.e_i.presse.webservice.pso

import com.e_i.presse.businessmodel.pso.`object`.Category
import com.e_i.presse.core.webservice.WebServiceListenerBase2
import com.e_i.presse.webservice.JsonWebserviceBase

class CategoryWebservice(listener : WebServiceListenerBase2<List<Category>> = WebServiceListenerBase2()
) : JsonWebserviceBase<List<Category>, CategoryResponse, CategoryParser>(
        "gevt/categories", listenerBase = listener
        ) {

    override fun getParser(): CategoryParser {
        return CategoryParser()
    }
}
