/*
 * Sends a GET request to a fixed external endpoint without authentication. The request carries the
 * given key, user id, consent string, data and time as URL parameters. parseResponse returns true
 * for any input, including null, so the response content never affects the result.
 */
package com.e_i.presse.webservice.weborama

import com.ei.webservice.JsonWebService
import com.ei.webservice.WebService
import org.xml.sax.InputSource

class WeboramaWebservice(
    val key: String,
    val userId: String,
    val consent: String,
    val data: String,
    val time: Long
) :
    JsonWebService("") {

    init {
        this.addOptionalUrlParameter("wamid", key)
        this.addOptionalUrlParameter("g.did", userId)
        // The gdpr flag is always sent as 1, and the caller's consent string is sent beside it.
        this.addOptionalUrlParameter("gdpr", "1")
        this.addOptionalUrlParameter("gdpr_consent", consent)
        this.addOptionalUrlParameter("Wvar", data)
        this.addOptionalUrlParameter("d.r", time)
    }

    override fun getBaseUrl(): String {
        return "https://wamfactory.solution.weborama.fr/inappstream/"
    }

    override fun getHttpMethod(): WebService.HTTP_METHOD {
        return WebService.HTTP_METHOD.GET
    }

    override fun needsAuthentication(): Boolean {
        return false
    }

    /**
     * The body is neither read nor checked.
     */
    override fun parseResponse(inputSource: InputSource?): Boolean {
        return true
    }

}
