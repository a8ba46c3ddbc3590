/*
 * Sends the old and new password as parameters of a POST to the password-change endpoint and
 * decodes the reply with ModifyPasswordParser.
 */
package com.e_i.presse.webservice.user.password

import com.e_i.presse.webservice.JsonWebserviceBase
import com.ei.webservice.WebService

class ModifyPasswordWebservice(oldPassword: String, newPassword: String) :
    JsonWebserviceBase<String, ModifyPasswordResponse, ModifyPasswordParser>("gprf/modifypassword?") {

    /**
     * Both values are added at construction, so each instance carries the data for exactly one
     * request.
     */
    init {
        this.addParameter("oldPassword", oldPassword)
        this.addParameter("newPassword", newPassword)
    }

    override fun getParser(): ModifyPasswordParser {
        return ModifyPasswordParser()
    }

    override fun getHttpMethod(): WebService.HTTP_METHOD {
        return WebService.HTTP_METHOD.POST
    }

}
