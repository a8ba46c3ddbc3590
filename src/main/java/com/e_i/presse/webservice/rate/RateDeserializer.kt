/*
 * Turns a JSON object into a RateCampaign only when its "validation" flag is true and it carries a
 * "key"; every other input, including null or a non-object element, yields null.
 */
package com.e_i.presse.webservice.rate

import com.e_i.presse.businessmodel.RateCampaign
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

internal class RateDeserializer : JsonDeserializer<RateCampaign?> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): RateCampaign? {
        var campaign: RateCampaign? = null
        if (json != null && !json.isJsonNull && json.isJsonObject) {
            val jsonObject = json.asJsonObject
            // A missing, null or false "validation" field skips the object entirely, so
            // {"validation":false,"key":"c1"} gives null even though a key is present.
            if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, RATE_PROPOSAL_VALIDATION_KEY)) {
                val isRatePropsalDisplayed = jsonObject[RATE_PROPOSAL_VALIDATION_KEY].asBoolean
                if (isRatePropsalDisplayed) {
                    var campaignId: String? = null
                    if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, CAMPAIGN_ID_KEY)) {
                        campaignId = jsonObject[CAMPAIGN_ID_KEY].asString
                    }
                    // {"validation":true} without "key" also gives null, while
                    // {"validation":true,"key":"c1"} gives RateCampaign("c1", false).
                    if (campaignId != null) {
                        campaign = RateCampaign(campaignId, false)
                    }
                }
            }
        }
        return campaign
    }

    companion object {
        private const val CAMPAIGN_ID_KEY = "key"
        private const val RATE_PROPOSAL_VALIDATION_KEY = "validation"
    }

}
