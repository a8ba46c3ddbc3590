/*
 * Builds a DfpTargeting from a JSON object holding an ad unit name and a map of targeting
 * variables, and yields null for anything that is not an object or that lacks the variables.
 */
package com.e_i.presse.webservice.editorial.contentlist.deserializers

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.HashMap

/**
 * A Gson deserializer for Dfp targeting.
 */
class DfpTargetingDeserializer: JsonDeserializer<DfpTargeting> {

    override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
    ): DfpTargeting? {
        if(json == null || json.isJsonNull || !json.isJsonObject) return null
        val jsonObject = json.asJsonObject

        return with(ParserUtils) {
            // A missing or null ad unit falls back to an empty string, so it never prevents a
            // result on its own.
            val adUnit = if (jsonObject.checkPresenceAndNotNullValue(AD_UNIT_KEY)) {
                jsonObject.get(AD_UNIT_KEY).asString
            } else {
                ""
            }
            val targetingVariable = if (jsonObject.checkPresenceAndNotNullValue(TARGETING_KEY)) {
                // The variables object is handed to the Gson context as a raw HashMap and cast to
                // a string map; context must be non-null here or the !! throws.
                context!!.deserialize(jsonObject.get(TARGETING_KEY), HashMap::class.java) as HashMap<String, String>?
            } else {
                null
            }

            // Only the variables decide the outcome: {"adunit":"x"} with no variables yields null.
            targetingVariable?.run { DfpTargeting(targetingVariable, adUnit) }
        }
    }

    companion object {
        private const val AD_UNIT_KEY: String = "adunit"
        private const val TARGETING_KEY: String = "variables"
    }
}
