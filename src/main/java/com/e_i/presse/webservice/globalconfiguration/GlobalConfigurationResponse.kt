/*
 * Response type for the global configuration call, parameterised with one GlobalConfiguration.
 */
package com.e_i.presse.webservice.globalconfiguration

import com.e_i.presse.businessmodel.GlobalConfiguration
import com.e_i.presse.core.webservice.JsonResponseBase

class GlobalConfigurationResponse : JsonResponseBase<GlobalConfiguration>()
