/*
 * Response wrapper whose payload is the list of front-page layouts; the wildcard suppression keeps
 * the Java-side type List<FrontPageLayout>.
 */
package com.e_i.presse.webservice.editorial.layout

import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout
import com.e_i.presse.core.webservice.JsonResponseBase

class FrontPageLayoutsResponse : JsonResponseBase<@JvmSuppressWildcards List<FrontPageLayout>>()
