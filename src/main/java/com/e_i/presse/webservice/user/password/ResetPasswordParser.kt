/*
 * Tells the shared JSON parser base which class to build when decoding the reply to a password
 * reset.
 */
package com.e_i.presse.webservice.user.password

import com.e_i.presse.core.webservice.JsonParserBase

class ResetPasswordParser : JsonParserBase<ResetPasswordResponse>() {

    override fun getWSResponseClass(): Class<ResetPasswordResponse> {
        return ResetPasswordResponse::class.java
    }

}
