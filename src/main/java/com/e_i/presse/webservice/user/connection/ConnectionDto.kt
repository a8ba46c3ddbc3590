package com.e_i.presse.webservice.user.connection

import com.e_i.presse.businessmodel.User
import java.io.Serializable

class ConnectionDto(var user: User? = null,
                    var isAnonymous: Boolean = true,
                    var hasValidatedCgu: Boolean = false,
                    var shouldRestoreInAppPurchase: Boolean = false) : Serializable
