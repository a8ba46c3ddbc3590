package com.e_i.presse.webservice.user.connection

import com.e_i.presse.webservice.JsonWebserviceBase
import com.ei.webservice.WebService

class FacebookConnectWebService(token: String, resetDevice: Boolean) :
    JsonWebserviceBase<ConnectionDto, ConnectionResponse, ConnectionJsonParser>("gprf/connectfacebook?") {

    init {
        addParameter("token", token)
        addParameter("resetDevice", resetDevice)
    }

    override fun getParser(): ConnectionJsonParser {
        return ConnectionJsonParser()
    }

    override fun getHttpMethod(): WebService.HTTP_METHOD {
        return WebService.HTTP_METHOD.POST
    }
}
