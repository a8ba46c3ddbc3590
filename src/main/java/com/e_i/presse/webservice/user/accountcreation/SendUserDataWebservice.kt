/*
 * Sends the full user profile form by POST. The form covers credentials, country and town,
 * consents, and personal details such as birthday, phone and address. The reply is parsed into a
 * SendUserDataResponse whose payload is a string. Every value is added as a request parameter
 * while the object is built, so the request is complete once construction ends.
 */
package com.e_i.presse.webservice.user.accountcreation

import com.e_i.presse.webservice.JsonWebserviceBase
import com.ei.webservice.WebService

class SendUserDataWebservice constructor(email: String,
										 password: String,
										 country: Int,
										 zipcode: String,
										 townName: String,
										 townKey: String,
										 hasValidatedCGU: Boolean,
										 websiteEmailing: Boolean,
										 partnersEmailing: Boolean,
										 username: String,
										 title: Int,
										 lastName: String,
										 firstName: String,
										 birthday: String,
										 telephone: String,
										 address: String)
	: JsonWebserviceBase<String, SendUserDataResponse, SendUserDataParser>("gprf/submitform?")
{
	override fun getParser(): SendUserDataParser
		= SendUserDataParser()

	override fun getHttpMethod(): WebService.HTTP_METHOD
		= WebService.HTTP_METHOD.POST

	init {
		addParameter("email", email)
		addParameter("country", country)
		addParameter("zipcode", zipcode)
		addParameter("townName", townName)
		addParameter("townKey", townKey)
		addParameter("hasValidatedCGU", hasValidatedCGU)
		// The two emailing consents go out under the same keys as in the account-creation request,
		// even though the constructor gives them shorter names.
		addParameter("hasAuthorizedWebsiteEmailing", websiteEmailing)
		addParameter("hasAuthorizedPartnersEmailing", partnersEmailing)
		addParameter("username", username)
		addParameter("title", title)
		addParameter("lastName", lastName)
		addParameter("firstName", firstName)
		addParameter("birthday", birthday)
		// The telephone argument is sent under the phoneNumber key.
		addParameter("phoneNumber", telephone)
		addParameter("address", address)
		addParameter("password", password)
	}
}
