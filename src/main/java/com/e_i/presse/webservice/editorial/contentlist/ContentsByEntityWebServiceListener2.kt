/*
 * Open so callers can subclass it; it fixes the listener's result type to ContentsByEntityDto.
 */
package com.e_i.presse.webservice.editorial.contentlist

import com.e_i.presse.core.webservice.WebServiceListenerBase2

	open class ContentsByEntityWebServiceListener2 : WebServiceListenerBase2<ContentsByEntityDto>()
