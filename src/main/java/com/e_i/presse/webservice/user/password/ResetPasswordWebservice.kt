/*
 * Sends the email as a parameter of a POST to the password-reset endpoint and decodes the reply
 * with ResetPasswordParser.
 */
package com.e_i.presse.webservice.user.password

import com.e_i.presse.webservice.JsonWebserviceBase
import com.ei.webservice.WebService

class ResetPasswordWebservice(email: String) :
    JsonWebserviceBase<String, ResetPasswordResponse, ResetPasswordParser>("gprf/resetpassword?") {

    init {
        this.addParameter("email", email)
    }

    override fun getParser(): ResetPasswordParser {
        return ResetPasswordParser()
    }

    override fun getHttpMethod(): WebService.HTTP_METHOD {
        return WebService.HTTP_METHOD.POST
    }

}
