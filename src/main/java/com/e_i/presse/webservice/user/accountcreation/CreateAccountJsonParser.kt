/*
 * Parses the reply to account creation into a CreateAccountResponse. Its Gson has
 * CreateAccountDtoDeserializer registered, so CreateAccountDto values are built by that
 * deserializer and not by Gson's default field mapping.
 */
package com.e_i.presse.webservice.user.accountcreation

import com.e_i.presse.core.webservice.JsonParserBase
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class CreateAccountJsonParser : JsonParserBase<CreateAccountResponse>()
{
	override fun getWSResponseClass(): Class<CreateAccountResponse>
	{
		return CreateAccountResponse::class.java
	}

	override fun createGson(): Gson
	{
		return GsonBuilder()
				.registerTypeAdapter(CreateAccountDto::class.java, CreateAccountDtoDeserializer())
				.create()
	}
}
