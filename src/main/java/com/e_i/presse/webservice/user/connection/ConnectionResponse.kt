package com.e_i.presse.webservice.user.connection

import com.e_i.presse.core.webservice.JsonResponseBase

class ConnectionResponse : JsonResponseBase<ConnectionDto>()
