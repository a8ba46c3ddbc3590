/*
 * Holds the authentication flag sent as the isUserAuthenticated request parameter.
 */
package com.e_i.presse.core.webservice

class JsonWebserviceParameters(val isUserAuthenticated: Boolean)
