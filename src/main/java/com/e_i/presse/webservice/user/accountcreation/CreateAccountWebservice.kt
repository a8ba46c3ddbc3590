/*
 * Sends a POST request to the account-creation endpoint with the user's title, name, email,
 * password and consent flags. The reply is parsed by CreateAccountJsonParser into a
 * CreateAccountResponse that carries a CreateAccountDto. Every value is added as a parameter while
 * the object is built.
 */
package com.e_i.presse.webservice.user.accountcreation

import com.e_i.presse.webservice.JsonWebserviceBase
import com.ei.webservice.WebService

class CreateAccountWebservice constructor(title: Int,
										  lastName: String,
										  firstName: String,
										  email: String,
										  password: String,
										  hasValidatedCgu: Boolean,
										  hasAuthorizedWebsiteEmailing: Boolean,
										  hasAuthorizedPartnersEmailing: Boolean)
	: JsonWebserviceBase<CreateAccountDto, CreateAccountResponse, CreateAccountJsonParser>("gprf/createaccount?")
{
	override fun getParser(): CreateAccountJsonParser
		= CreateAccountJsonParser()

	override fun getHttpMethod(): WebService.HTTP_METHOD
		= WebService.HTTP_METHOD.POST

	init {
		addParameter("title", title)
		addParameter("lastName", lastName)
		addParameter("firstName", firstName)
		addParameter("email", email)
		addParameter("password", password)
		// The request key spells CGU in capitals, while the constructor argument is named
		// hasValidatedCgu.
		addParameter("hasValidatedCGU", hasValidatedCgu)
		addParameter("hasAuthorizedWebsiteEmailing", hasAuthorizedWebsiteEmailing)
		addParameter("hasAuthorizedPartnersEmailing", hasAuthorizedPartnersEmailing)
	}
}
