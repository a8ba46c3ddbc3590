/*
 * Response to a subscription update, with a plain String payload.
 */
package com.e_i.presse.webservice.notifications

import com.e_i.presse.core.webservice.JsonResponseBase

class SubscriptionUpdateResponse: JsonResponseBase<String>()
