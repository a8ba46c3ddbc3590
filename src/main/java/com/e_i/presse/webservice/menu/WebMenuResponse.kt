/*
 * Response type whose parsed payload is the WebMenuDto with its groups and item count.
 */
package com.e_i.presse.webservice.menu

import com.e_i.presse.core.webservice.JsonResponseBase

class WebMenuResponse : JsonResponseBase<WebMenuDto>()
