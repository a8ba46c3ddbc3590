/*
 * Builds a CMPConfiguration from its JSON object by reading an alternate flag and a list of
 * purpose strings. GlobalConfigurationParser registers it, so the cmpConfiguration block of the
 * global configuration is parsed here.
 */
package com.e_i.presse.webservice.globalconfiguration

import com.e_i.presse.businessmodel.globalconfiguration.CMPConfiguration
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class CMPConfigurationDeserializer : JsonDeserializer<CMPConfiguration> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): CMPConfiguration? {
        if (context == null || json == null || json.isJsonNull || !json.isJsonObject)
            return null

        val jsonObject = json.asJsonObject
        // A missing alternate flag reads as false.
        val alternate = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, CMP_CONFIGURATION_ACTIVE_KEY))
            jsonObject.get(CMP_CONFIGURATION_ACTIVE_KEY).asBoolean else false

        // Purposes default to an empty list, so any JSON object, even {}, yields a
        // CMPConfiguration with alternate false and no purposes.
        val purposes: ArrayList<String> =
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, CMP_CONFIGURATION_PURPOSES))
                ParserUtils.deserializeList(context, jsonObject.get(CMP_CONFIGURATION_PURPOSES), String::class.java)
            else
                arrayListOf()

        return CMPConfiguration(alternate, purposes)
    }

    companion object {
        private const val CMP_CONFIGURATION_ACTIVE_KEY = "alternate"
        private const val CMP_CONFIGURATION_PURPOSES = "purposes"
    }
}
