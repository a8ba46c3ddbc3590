/*
 * Requests the notification model list at the notificationmodels? path. The withPrimary parameter
 * is always set to true.
 */
package com.e_i.presse.webservice.notificationmodel

import com.e_i.presse.businessmodel.NotificationModel
import com.e_i.presse.webservice.JsonWebserviceBase

class NotificationModelListWebservice : JsonWebserviceBase<@JvmSuppressWildcards List<NotificationModel>, NotificationModelListResponse, NotificationModelListJsonParser>("notificationmodels?") {

    init {
        addParameter("withPrimary", true)
    }

    /**
     * A new parser is created on every call.
     */
    override fun getParser(): NotificationModelListJsonParser {
        return NotificationModelListJsonParser()
    }
}
