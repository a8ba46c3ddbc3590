/*
 * Response envelope whose payload is a list of page descriptions, whose elements may be null.
 */
package com.e_i.presse.webservice.purchase

import com.e_i.presse.businessmodel.purchase.InAppPageInformation
import com.e_i.presse.core.webservice.JsonResponseBase

class InAppPageInformationResponse : JsonResponseBase<List<InAppPageInformation?>>()
