/*
 * Serializable holder for the form data; user stays null whenever the deserializer cannot build
 * one.
 */
package com.e_i.presse.webservice.user.customerArea

import com.e_i.presse.businessmodel.User

import java.io.Serializable

class UserDataDto(var user: User? = null,
                  var formMode: Int = 0,
                  var cgu: String? = null,
                  var hasValidatedCgu: Boolean = false) : Serializable
