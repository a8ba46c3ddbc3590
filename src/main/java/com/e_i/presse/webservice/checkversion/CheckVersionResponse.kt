/*
 * Typed reply wrapper whose inherited result holds the parsed ApplicationVersionState.
 */
package com.e_i.presse.webservice.checkversion

import com.e_i.presse.businessmodel.ApplicationVersionState
import com.e_i.presse.core.webservice.JsonResponseBase

class CheckVersionResponse : JsonResponseBase<ApplicationVersionState>()
