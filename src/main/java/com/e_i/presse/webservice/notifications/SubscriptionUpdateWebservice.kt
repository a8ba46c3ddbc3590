/*
 * Sends the caller's subscriptions string as a single parameter to gpol/subscriptionupdate. The
 * reply is parsed with SubscriptionUpdateParser.
 */
package com.e_i.presse.webservice.notifications

import com.e_i.presse.webservice.JsonWebserviceBase

class SubscriptionUpdateWebservice(subscriptions: String): JsonWebserviceBase<String, SubscriptionUpdateResponse, SubscriptionUpdateParser>("gpol/subscriptionupdate") {

    init {
        addParameter("subscriptions", subscriptions)
    }

    override fun getParser(): SubscriptionUpdateParser {
        return SubscriptionUpdateParser()
    }
}
