/*
 * Response type whose parsed payload is the combined city and area lists.
 */
package com.e_i.presse.webservice.location

import com.e_i.presse.core.webservice.JsonResponseBase

class LocationMenuResponse : JsonResponseBase<CityWithAreaDto>()
