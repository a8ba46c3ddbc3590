/*
 * A reply to the user-data submission whose payload is an optional string.
 */
package com.e_i.presse.webservice.user.accountcreation

import com.e_i.presse.core.webservice.JsonResponseBase

class SendUserDataResponse : JsonResponseBase<String?>()
