/*
 * Asks for the towns that match a postal code and hands the parsed list to a listener. The postal
 * code is added as a request parameter when the object is built. parseResponse runs the body
 * through CitySearchParser. When that gives a list, the list is delivered on the publish handler
 * if one is set, and otherwise on the calling thread.
 */
package com.e_i.presse.webservice.user

import com.e_i.presse.ApplicationData
import com.e_i.presse.businessmodel.Town
import com.ei.webservice.JsonWebService
import com.ei.webservice.WebServiceListener
import kotlin.jvm.JvmSuppressWildcards
import org.xml.sax.InputSource

class CitySearchWebservice(postalCode: String, listener: Listener) :
		JsonWebService(RELATIVE_URL, listener) {
	companion object {
		private const val RELATIVE_URL =
				"/webservices/CDM.GLOC.Web/CDM.GLOC.Web.Services.CommuneSearchService.asmx/FindByPostalCode"
	}

	interface Listener : WebServiceListener {
		@JvmSuppressWildcards
		fun townListParsed(towns: List<Town>?)
	}

	init {
		addParameter("postalCode", postalCode)
	}

	override fun getBaseUrl(): String {
		return ApplicationData.getWebsiteWebserviceBaseUrl()
	}

	override fun needsAuthentication(): Boolean {
		return false
	}

	private fun handleParserSuccess(townList: List<Town>) {
		val wsListener = wsListener
		// A listener of any other WebServiceListener type gets no town callback.
		if (wsListener is Listener) {
			wsListener.townListParsed(townList)
		}
	}

	override fun parseResponse(inputSource: InputSource?): Boolean {
		if (inputSource != null)
		{
			val parser = CitySearchParser()

			val parsedValue = parser.parseResponse(this, inputSource)

			if (parsedValue != null)
			{
				val localPublishHander = publishHandler
				if (localPublishHander != null)
				{
					localPublishHander.post { handleParserSuccess(parsedValue) }
				}
				else
				{
					// Launch event here
					handleParserSuccess(parsedValue)
				}

				return true
			}
		}

		// Returns false for a null input or when parsing gave null; the parser has already
		// reported any read or parse error to the listener.
		return false
	}
}
