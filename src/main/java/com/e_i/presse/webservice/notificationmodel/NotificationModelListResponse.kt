/*
 * Typed response that carries a List of NotificationModel as its payload.
 */
package com.e_i.presse.webservice.notificationmodel

import com.e_i.presse.businessmodel.NotificationModel
import com.e_i.presse.core.webservice.JsonResponseBase

class NotificationModelListResponse : JsonResponseBase<@JvmSuppressWildcards List<NotificationModel>>()
