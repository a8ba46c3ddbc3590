/*
 * Calls the global configuration endpoint without adding parameters of its own, and creates a new
 * GlobalConfigurationParser each time getParser is called.
 */
package com.e_i.presse.webservice.globalconfiguration

import com.e_i.presse.businessmodel.GlobalConfiguration
import com.e_i.presse.webservice.JsonWebserviceBase

class GlobalConfigurationWebservice : JsonWebserviceBase<GlobalConfiguration, GlobalConfigurationResponse, GlobalConfigurationParser>("gmob/globalconfiguration") {

    override fun getParser(): GlobalConfigurationParser
        = GlobalConfigurationParser()
}
