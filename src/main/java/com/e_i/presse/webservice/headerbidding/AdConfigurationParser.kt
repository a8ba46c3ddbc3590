/*
 * Tells the shared JSON parser base which response class to build for the ad configuration reply.
 */
package com.e_i.presse.webservice.headerbidding

import com.e_i.presse.core.webservice.JsonParserBase

class AdConfigurationParser : JsonParserBase<AdConfigurationResponse>() {

    override fun getWSResponseClass(): Class<AdConfigurationResponse> {
        return AdConfigurationResponse::class.java
    }
}
