/*
 * Response type whose parsed payload is a plain String, with no custom mapping.
 */
package com.e_i.presse.webservice.headerbidding

import com.e_i.presse.core.webservice.JsonResponseBase

class AdConfigurationResponse : JsonResponseBase<String>()
