package com.e_i.presse.webservice.user.connection

import com.e_i.presse.webservice.JsonWebserviceBase
import com.ei.webservice.WebService

class ConnectWebservice(userName: String, password: String, resetDevice: Boolean, validateCGUs: Boolean) :
    JsonWebserviceBase<ConnectionDto, ConnectionResponse, ConnectionJsonParser>("gprf/connect?") {

    init {
        addParameter("userName", userName)
        addParameter("password", password)
        addParameter("resetDevice", resetDevice)
        addParameter("validateCGUs", validateCGUs)
    }

    override fun getParser(): ConnectionJsonParser {
        return ConnectionJsonParser()
    }

    override fun getHttpMethod(): WebService.HTTP_METHOD {
        return WebService.HTTP_METHOD.POST
    }
}
