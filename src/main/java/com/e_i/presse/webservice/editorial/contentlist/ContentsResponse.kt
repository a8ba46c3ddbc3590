/*
 * Fixes JsonResponseBase to ContentsDto for the content-list endpoints.
 */
package com.e_i.presse.webservice.editorial.contentlist

import com.e_i.presse.core.webservice.JsonResponseBase

class ContentsResponse : JsonResponseBase<ContentsDto>()
