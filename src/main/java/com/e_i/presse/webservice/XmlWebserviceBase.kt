package com.e_i.presse.webservice

import com.e_i.presse.ApplicationData
import com.ei.webservice.WebServiceListener
import com.ei.webservice.xml.EIXmlParser

abstract class XmlWebserviceBase<T : EIXmlParser>(url: String, listener: WebServiceListener) : com.e_i.presse.core.webservice.XmlWebserviceBase<T>(url, listener) {

	override val appIdentification: String
		get() = ApplicationData.getWebserviceToken()

	override val deviceType: String
		get() = "3"

	override val webserviceBaseUrl: String
		get() = ApplicationData.getXmlWebserviceBaseUrl()

	override val webserviceVersion: String
		get() = ApplicationData.getWebserviceVersion()
}
