/*
 * Calls the relative endpoint "gprf/getform?", creates a new GetUserDataParser for each parse, and
 * is typed so its listener receives a UserDataDto.
 */
package com.e_i.presse.webservice.user.customerArea

import com.e_i.presse.core.webservice.WebServiceListenerBase2
import com.e_i.presse.webservice.JsonWebserviceBase

class GetUserDataWebservice(listener: WebServiceListenerBase2<UserDataDto>) : JsonWebserviceBase<UserDataDto, GetUserDataResponse, GetUserDataParser>("gprf/getform?", listener) {
    override fun getParser(): GetUserDataParser {
        return GetUserDataParser()
    }
}
