/*
 * Sets up the version check on gmob/checkversion, sends the app and OS versions as parameters, and
 * reads the reply with a new CheckVersionJsonParser.
 */
package com.e_i.presse.webservice.checkversion

import com.e_i.presse.businessmodel.ApplicationVersionState
import com.e_i.presse.webservice.JsonWebserviceBase

class CheckVersionWebservice(appVersion: String, osVersion: String) : JsonWebserviceBase<ApplicationVersionState, CheckVersionResponse, CheckVersionJsonParser>("gmob/checkversion?")
{
    init
    {
        // Each instance carries both parameters from construction onward.
        addParameter("appversion", appVersion)
        addParameter("osversion", osVersion)
    }

    override fun getParser(): CheckVersionJsonParser {
        return CheckVersionJsonParser()
    }





}
