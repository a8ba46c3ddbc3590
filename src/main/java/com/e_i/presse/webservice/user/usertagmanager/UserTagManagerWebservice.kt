/*
 * Requests user tag data from the usertagmanager endpoint, adding no parameters, and builds a new
 * UserTagManagerJsonParser for each decode.
 */
package com.e_i.presse.webservice.user.usertagmanager

import com.e_i.presse.businessmodel.UserDatalayer
import com.e_i.presse.webservice.JsonWebserviceBase

class UserTagManagerWebservice :
    JsonWebserviceBase<UserDatalayer, UserTagManagerResponse, UserTagManagerJsonParser>("gmob/usertagmanager") {

    override fun getParser(): UserTagManagerJsonParser {
        return UserTagManagerJsonParser()
    }

}
