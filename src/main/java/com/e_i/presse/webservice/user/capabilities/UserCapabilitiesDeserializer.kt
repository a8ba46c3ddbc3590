package com.e_i.presse.webservice.user.capabilities

import com.e_i.presse.businessmodel.UserCapabilities
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

class UserCapabilitiesDeserializer : JsonDeserializer<UserCapabilities> {
    companion object {
        private const val SHOULD_PROMOTE_IN_APP_BUTTON_KEY = "shouldPromoteInAppButton"
        private const val SHOULD_DISPLAY_ADS_KEY = "shouldDisplayAds"
        private const val SHOULD_PROMOTE_IN_APP_KIOSK_KEY = "shouldPromoteInAppKiosk"
        private const val IS_AUTO_DOWNLOAD_ACTIVATED_KEY = "isAutoDownloadActivated"
        private const val IS_ESSENTIAL_KEY = "isEssential"
        private const val MUST_HANDLE_AS_SUBSCRIBED_KEY = "mustHandleAsSubscribed"
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): UserCapabilities? {
        if (json?.isJsonNull != false || !json.isJsonObject) {
            return null
        }

        val obj = json.asJsonObject

        return UserCapabilities(getBoolean(obj, SHOULD_PROMOTE_IN_APP_BUTTON_KEY, true),
                getBoolean(obj, SHOULD_DISPLAY_ADS_KEY, true),
                getBoolean(obj, SHOULD_PROMOTE_IN_APP_KIOSK_KEY, true),
                getBoolean(obj, IS_AUTO_DOWNLOAD_ACTIVATED_KEY, false),
                getBoolean(obj, IS_ESSENTIAL_KEY, false),
                getBoolean(obj, MUST_HANDLE_AS_SUBSCRIBED_KEY, false))
    }

    private fun getBoolean(obj: JsonObject, key: String, defaultValue: Boolean): Boolean =
            if (ParserUtils.checkPresenceAndNotNullValue(obj, key)) obj[key].asBoolean else defaultValue
}
