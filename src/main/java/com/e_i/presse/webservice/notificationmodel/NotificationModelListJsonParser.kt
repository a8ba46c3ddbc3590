/*
 * Parses the notification model list response. It gives the base parser a Gson in which
 * NotificationModelDeserializer is registered for NotificationModel, so each list entry is built
 * by that deserializer.
 */
package com.e_i.presse.webservice.notificationmodel

import com.e_i.presse.businessmodel.NotificationModel
import com.e_i.presse.core.webservice.JsonParserBase
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class NotificationModelListJsonParser : JsonParserBase<NotificationModelListResponse>() {

    override fun getWSResponseClass() =
        NotificationModelListResponse::class.java

    override fun createGson(): Gson =
        GsonBuilder()
            .registerTypeAdapter(
                NotificationModel::class.java,
                NotificationModelDeserializer()
            )
            .create()
}
