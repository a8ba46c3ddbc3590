package com.e_i.presse.webservice.user.capabilities

import com.e_i.presse.businessmodel.UserCapabilities
import com.e_i.presse.core.webservice.JsonResponseBase

class UserCapabilitiesResponse : JsonResponseBase<UserCapabilities>()
