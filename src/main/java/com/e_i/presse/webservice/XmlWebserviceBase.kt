/*
 * Base for XML web services that supplies the app token, base URL and service version from
 * ApplicationData and returns a fixed device type code to the parent class.
 */
package com.e_i.presse.webservice

import com.e_i.presse.ApplicationData
import com.ei.webservice.WebServiceListener
import com.ei.webservice.xml.EIXmlParser

abstract class XmlWebserviceBase<T : EIXmlParser>(url: String, listener: WebServiceListener) : com.e_i.presse.core.webservice.XmlWebserviceBase<T>(url, listener) {

	override fun getAppIdentification(): String
		= ApplicationData.getWebserviceToken()

	override fun getDeviceType(): String
		= "3"

	override fun getWebserviceBaseUrl(): String
		= ApplicationData.getXmlWebserviceBaseUrl()

	override fun getWebserviceVersion(): String
		= ApplicationData.getWebserviceVersion()
}
