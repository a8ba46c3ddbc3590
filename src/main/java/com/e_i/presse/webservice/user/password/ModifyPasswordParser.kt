/*
 * Tells the shared JSON parser base which class to build when decoding the reply to a password
 * change.
 */
package com.e_i.presse.webservice.user.password

import com.e_i.presse.core.webservice.JsonParserBase

class ModifyPasswordParser : JsonParserBase<ModifyPasswordResponse>() {

    override fun getWSResponseClass(): Class<ModifyPasswordResponse> {
        return ModifyPasswordResponse::class.java
    }

}
