/*
 * Response type whose payload is KioskProducts, built by DatedEditionListJsonParser.
 */
package com.e_i.presse.webservice.newspaper

import com.e_i.presse.businessmodel.newspaper.KioskProducts
import com.e_i.presse.core.webservice.JsonResponseBase

internal class DatedEditionListResponse : JsonResponseBase<KioskProducts>()
