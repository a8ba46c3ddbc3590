/*
 * Requests the kiosk product list from gjnu/listproducts2, sending both edition codes as
 * parameters, and parses the reply into KioskProducts.
 */
package com.e_i.presse.webservice.newspaper

import com.e_i.presse.businessmodel.newspaper.KioskProducts
import com.e_i.presse.webservice.JsonWebserviceBase

internal class DatedEditionListWebservice(favoriteEditionCode: String, digitalEditionCode: String) : JsonWebserviceBase<KioskProducts, DatedEditionListResponse, DatedEditionListJsonParser>("gjnu/listproducts2") {

    init {
        this.addParameter("codeproduct", favoriteEditionCode)
        this.addParameter("codedigitaledition", digitalEditionCode)
    }


    /**
     * Each call returns a new parser instance.
     */
    override fun getParser(): DatedEditionListJsonParser {
        return DatedEditionListJsonParser()
    }
}
