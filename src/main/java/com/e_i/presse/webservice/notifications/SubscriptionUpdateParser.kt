/*
 * Names SubscriptionUpdateResponse as the decode target and keeps the base parser's default Gson.
 */
package com.e_i.presse.webservice.notifications

import com.e_i.presse.core.webservice.JsonParserBase

class SubscriptionUpdateParser: JsonParserBase<SubscriptionUpdateResponse>() {

    override fun getWSResponseClass(): Class<SubscriptionUpdateResponse> {
        return SubscriptionUpdateResponse::class.java
    }
}
