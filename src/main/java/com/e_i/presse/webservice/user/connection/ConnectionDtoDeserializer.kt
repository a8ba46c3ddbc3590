package com.e_i.presse.webservice.user.connection

import com.e_i.presse.businessmodel.User
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class ConnectionDtoDeserializer : JsonDeserializer<ConnectionDto> {
    companion object {
        private const val USER_KEY = "user"
        private const val IS_ANONYMOUS_KEY = "isAnonymous"
        private const val HAS_VALIDATED_CGU_KEY = "hasValidatedCgu"
        private const val RESTORE_IN_APP_PURCHASE_KEY = "shouldRestoreInAppPurchase"
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ConnectionDto? {
        if (json?.isJsonNull != false || !json.isJsonObject) {
            return null
        }

        val obj = json.asJsonObject

        val user = if (context != null)
                       ParserUtils.deserializeObject(context, obj[USER_KEY], User::class.java)
                   else null
        val isAnonymous = if (ParserUtils.checkPresenceAndNotNullValue(obj, IS_ANONYMOUS_KEY))
                              obj[IS_ANONYMOUS_KEY].asBoolean
                          else user == null
        val hasValidatedCgu = ParserUtils.checkPresenceAndNotNullValue(obj, HAS_VALIDATED_CGU_KEY) &&
                obj[HAS_VALIDATED_CGU_KEY].asBoolean
        val shouldRestoreInAppPurchase = ParserUtils.checkPresenceAndNotNullValue(obj, RESTORE_IN_APP_PURCHASE_KEY) &&
                obj[RESTORE_IN_APP_PURCHASE_KEY].asBoolean

        return ConnectionDto(user, isAnonymous, hasValidatedCgu, shouldRestoreInAppPurchase)
    }
}
