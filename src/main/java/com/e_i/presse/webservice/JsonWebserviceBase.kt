/*
 * Base for JSON web services that supplies the identification values its parent asks for, taking
 * the app short code, version and base URL from ApplicationData. The authenticated flag is read
 * from SessionData once, when each instance is built, so a login change only shows in instances
 * built afterwards.
 */
package com.e_i.presse.webservice

import com.e_i.presse.ApplicationData
import com.e_i.presse.SessionData
import com.e_i.presse.core.webservice.JsonParserBase
import com.e_i.presse.core.webservice.JsonResponseBase
import com.e_i.presse.core.webservice.JsonWebserviceBase2
import com.e_i.presse.core.webservice.JsonWebserviceParameters
import com.e_i.presse.core.webservice.WebServiceListenerBase2

abstract class JsonWebserviceBase<D, R : JsonResponseBase<D?>, T : JsonParserBase<R>>(
        relativeUrl: String, listenerBase: WebServiceListenerBase2<D> = WebServiceListenerBase2()
) : JsonWebserviceBase2<D, R, T>(
		relativeUrl,
		JsonWebserviceParameters(SessionData.isUserAuthenticated()),
		listenerBase) {

	public override fun getAppIdentification(): String? {
		return ApplicationData.getShortCode()
	}

	public override fun getApplicationVersion(): String? {
		return ApplicationData.getApplicationVersion()
	}

	/**
	 * The device OS and type are fixed codes rather than values read from ApplicationData.
	 */
	public override fun getDeviceOs(): String {
		return "2"
	}

	public override fun getDeviceType(): String {
		return "3"
	}

	public override fun getWebserviceBaseUrl(): String? {
		return ApplicationData.getJsonWebserviceBaseUrl()
	}
}
