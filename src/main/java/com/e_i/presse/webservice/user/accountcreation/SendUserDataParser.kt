/*
 * Parses the reply to the user-data submission into a SendUserDataResponse, keeping the base
 * class's createGson.
 */
package com.e_i.presse.webservice.user.accountcreation

import com.e_i.presse.core.webservice.JsonParserBase

class SendUserDataParser : JsonParserBase<SendUserDataResponse>()
{
	override fun getWSResponseClass(): Class<SendUserDataResponse>
	{
		return SendUserDataResponse::class.java
	}
}
