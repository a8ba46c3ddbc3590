package com.e_i.presse.webservice.user.connection

import com.e_i.presse.webservice.JsonWebserviceBase

class WhoAmIWebservice :
    JsonWebserviceBase<ConnectionDto, ConnectionResponse, ConnectionJsonParser>("gprf/whoami?") {

    override fun getParser(): ConnectionJsonParser {
        return ConnectionJsonParser()
    }
}
