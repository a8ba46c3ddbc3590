/*
 * Requests the communes endpoint, filtered by a departments parameter read from
 * ApplicationData.cityFilter once at construction, and parses the reply with
 * LocationMenuJsonParser.
 */
package com.e_i.presse.webservice.location

import com.e_i.presse.ApplicationData
import com.e_i.presse.webservice.JsonWebserviceBase

class LocationMenuWebservice : JsonWebserviceBase<CityWithAreaDto, LocationMenuResponse, LocationMenuJsonParser>("grdc/communes?") {

    init {
        addParameter("departments", ApplicationData.cityFilter)
    }

    override fun getParser(): LocationMenuJsonParser {
        return LocationMenuJsonParser()
    }
}
