/*
 * Turns the global configuration JSON object into a GlobalConfiguration made of ad switches, the
 * Poool flag, and optional election, CMP and kiosk promo settings. The nested election and CMP
 * blocks go back through the Gson context, so they reach the deserializers that
 * GlobalConfigurationParser registered for those types. A private helper in this class reads the
 * kiosk promo array. Every field has a fallback, so a partial object still produces a
 * configuration.
 */
package com.e_i.presse.webservice.globalconfiguration

import com.e_i.presse.businessmodel.ElectionConfiguration
import com.e_i.presse.businessmodel.ElectionPortalConfiguration
import com.e_i.presse.businessmodel.GlobalConfiguration
import com.e_i.presse.businessmodel.globalconfiguration.CMPConfiguration
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class GlobalConfigurationDeserializer : JsonDeserializer<GlobalConfiguration> {

    /**
     * Maps each universe code to its size. It returns null for an empty array, or when no item has
     * a usable code, so callers get null rather than an empty map. For
     * [{codeuniverse:a,size:3},{codeuniverse:a,size:5},{size:2}] the result is {a=3}: the
     * duplicate is dropped and the item without a code is skipped.
     */
    private fun deserializeKioskPromoConfiguration(jsonArray: JsonArray): HashMap<String, Int>? {
        if (jsonArray.isEmpty) return null
        val kioskPromoConfiguration = hashMapOf<String, Int>()
        jsonArray.forEach {
            if (it.isJsonObject) {
                val item = it.asJsonObject

                val code = if (ParserUtils.checkPresenceAndNotNullValue(item, CODE_UNIVERSE_KEY)) item.get(CODE_UNIVERSE_KEY).asString else null
                // A missing size counts as 0, and the code is still kept.
                val count = if (ParserUtils.checkPresenceAndNotNullValue(item, SIZE_KEY)) item.get(SIZE_KEY).asInt else 0

                // The first occurrence of a code wins, and later duplicates are ignored.
                if (code != null && code.isNotEmpty() && !kioskPromoConfiguration.containsKey(code)) {
                    kioskPromoConfiguration[code] = count
                }
            }
        }
        return if (kioskPromoConfiguration.isEmpty()) null else kioskPromoConfiguration
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext) : GlobalConfiguration? {
        if (json == null || json.isJsonNull || !json.isJsonObject) return null
        val jsonObject = json.asJsonObject

        // Each ad switch starts as true. It stays on when the adConfiguration block is absent, is
        // not an object, or lacks that key.
        var useGAMNative = true
        var useTaboola = true
        var useGAMSDK = true
        var useGAMWeb = true

        if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, AD_CONFIGURATION_KEY) && jsonObject.get(AD_CONFIGURATION_KEY).isJsonObject) {
            val adConfigurationObject = jsonObject.getAsJsonObject(AD_CONFIGURATION_KEY)
            useGAMNative = if (ParserUtils.checkPresenceAndNotNullValue(adConfigurationObject, GAM_NATIVE_CONFIGURATION)) adConfigurationObject.get(GAM_NATIVE_CONFIGURATION).asBoolean else true
            useTaboola = if (ParserUtils.checkPresenceAndNotNullValue(adConfigurationObject, AD_CONFIGURATION_TABOOLA_KEY)) adConfigurationObject.get(AD_CONFIGURATION_TABOOLA_KEY).asBoolean else true
            useGAMSDK = if (ParserUtils.checkPresenceAndNotNullValue(adConfigurationObject, AD_CONFIGURATION_GAMSDK_KEY)) adConfigurationObject.get(AD_CONFIGURATION_GAMSDK_KEY).asBoolean else true
            useGAMWeb = if (ParserUtils.checkPresenceAndNotNullValue(adConfigurationObject, AD_CONFIGURATION_GAMWEB_KEY)) adConfigurationObject.get(AD_CONFIGURATION_GAMWEB_KEY).asBoolean else true
        }

        // Unlike the ad switches, Poool defaults to false.
        val isPooolEnabled = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, POOOL_CONFIGURATION_KEY)) jsonObject.get(POOOL_CONFIGURATION_KEY).asBoolean else false
        val electionNotifications =
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, ELECTION_NOTIFICATION_KEY))
                context.deserialize<ElectionConfiguration>(jsonObject.get(ELECTION_NOTIFICATION_KEY), ElectionConfiguration::class.java)
                    ?.apply {
                        // The portal block is read from the top level of the JSON, but it is only
                        // attached to a non-null election configuration. Without
                        // electionsNotification it is ignored.
                        if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, ELECTION_PORTAL_KEY)) {
                            portalConfiguration = context.deserialize<ElectionPortalConfiguration>(jsonObject.get(ELECTION_PORTAL_KEY), ElectionPortalConfiguration::class.java)
                        }
                    }
            else
                null
        val cmpConfiguration = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, CMP_CONFIGURATION_KEY))
            ParserUtils.deserializeObject(context, jsonObject.get(CMP_CONFIGURATION_KEY), CMPConfiguration::class.java)
        else
            null
        val kioskPromoConfiguration =  if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, KIOSK_PROMO_CONFIGURATION_KEY))
            // An empty array here gives null, the same as an absent key.
            deserializeKioskPromoConfiguration(jsonObject.get(KIOSK_PROMO_CONFIGURATION_KEY).asJsonArray)
        else
            null


        // JSON keys map to differently named fields: GAMSDK sets nativeGamAdsSwitchOn, GAMWebview
        // sets webViewGamAdsSwitchOn, and isGAMNativeEnabled sets isGamNativeEnabled.
        return GlobalConfiguration(
            taboolaAdsSwitchOn = useTaboola,
            isPooolEnabled = isPooolEnabled,
            nativeGamAdsSwitchOn = useGAMSDK,
            isGamNativeEnabled = useGAMNative,
            webViewGamAdsSwitchOn = useGAMWeb,
            electionConfiguration = electionNotifications,
            cmpConfiguration = cmpConfiguration,
            kioskPromoConfiguration = kioskPromoConfiguration
        )
    }

    companion object {
        private const val GAM_NATIVE_CONFIGURATION = "isGAMNativeEnabled"
        private const val POOOL_CONFIGURATION_KEY = "isPooolEnabled"
        private const val ELECTION_NOTIFICATION_KEY = "electionsNotification"
        private const val ELECTION_PORTAL_KEY = "electionsPortal"
        private const val AD_CONFIGURATION_KEY = "adConfiguration"
        private const val AD_CONFIGURATION_TABOOLA_KEY = "taboola"
        private const val AD_CONFIGURATION_GAMSDK_KEY = "GAMSDK"
        private const val AD_CONFIGURATION_GAMWEB_KEY = "GAMWebview"
        private const val CMP_CONFIGURATION_KEY = "cmpConfiguration"
        private const val KIOSK_PROMO_CONFIGURATION_KEY = "kioskPromoConfiguration"
        private const val CODE_UNIVERSE_KEY = "codeuniverse"
        private const val SIZE_KEY = "size"
    }
}
