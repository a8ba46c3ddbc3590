package com.e_i.presse.webservice.user.capabilities

import com.e_i.presse.businessmodel.UserCapabilities
import com.e_i.presse.webservice.JsonWebserviceBase

class UserCapabilitiesWebservice :
    JsonWebserviceBase<UserCapabilities, UserCapabilitiesResponse, UserCapabilitiesParser>("gprf/usercapabilities?") {

    override fun getParser(): UserCapabilitiesParser {
        return UserCapabilitiesParser()
    }
}
