/*
 * Points the shared JSON parsing at IncrementViewCountResponse and keeps the base Gson setup,
 * since createGson is not overridden.
 */
package com.e_i.presse.webservice.editorial.gsoc

import com.e_i.presse.core.webservice.JsonParserBase

class IncrementViewCountJsonParser : JsonParserBase<IncrementViewCountResponse>() {

    override fun getWSResponseClass(): Class<IncrementViewCountResponse> {
        return IncrementViewCountResponse::class.java
    }

}
