package com.e_i.presse.webservice.user.logout

import com.e_i.presse.core.webservice.WebServiceListenerBase2

/**
 * Open class; resultParsed does nothing unless a subclass overrides it.
 */
open class LogoutWebServiceListener : WebServiceListenerBase2<String>() {
    /**
     * called when a string was parsed
     */
    override fun resultParsed(data: String) {

    }

}
