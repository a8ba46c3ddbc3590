/*
 * Builds a CreateAccountDto from JSON for Gson. A null or JSON-null element, or one that is not an
 * object, gives null. A missing or null username also gives null. The restore flag is false when
 * its key is absent or null.
 */
package com.e_i.presse.webservice.user.accountcreation

import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class CreateAccountDtoDeserializer :
		JsonDeserializer<CreateAccountDto> {
	companion object {
		private const val RESTORE_IN_APP_PURCHASE_KEY = "shouldRestoreInAppPurchase"
		private const val USERNAME_KEY = "username"
	}

	override fun deserialize(json: JsonElement?,
							 typeOfT: Type?,
							 context: JsonDeserializationContext?): CreateAccountDto? {
		if(json?.isJsonNull != false || !json.isJsonObject) {
			return null
		}

		val obj = json.asJsonObject

		val username = if(ParserUtils.checkPresenceAndNotNullValue(obj, USERNAME_KEY))
						   obj[USERNAME_KEY].asString
					   else null
		// The && short-circuits, so asBoolean is read only after the key is known to be present
		// with a non-null value.
		val shouldRestoreInAppPurchase = ParserUtils.checkPresenceAndNotNullValue(
				obj, RESTORE_IN_APP_PURCHASE_KEY) &&
				obj[RESTORE_IN_APP_PURCHASE_KEY].asBoolean

		return if(username == null) null
				else CreateAccountDto(username, shouldRestoreInAppPurchase)
	}
}
