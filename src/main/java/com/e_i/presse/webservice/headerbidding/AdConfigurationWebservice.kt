/*
 * Binds the "gtrf/configuration" endpoint to its response type and a fresh parser created on each
 * getParser call.
 */
package com.e_i.presse.webservice.headerbidding

import com.e_i.presse.webservice.JsonWebserviceBase

class AdConfigurationWebservice : JsonWebserviceBase<String, AdConfigurationResponse, AdConfigurationParser>("gtrf/configuration") {

    override fun getParser(): AdConfigurationParser {
        return AdConfigurationParser()
    }
}
