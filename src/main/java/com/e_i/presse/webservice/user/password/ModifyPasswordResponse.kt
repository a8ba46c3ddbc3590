/*
 * Reply to a password change, whose payload is a String.
 */
package com.e_i.presse.webservice.user.password

import com.e_i.presse.core.webservice.JsonResponseBase

class ModifyPasswordResponse : JsonResponseBase<String>()
