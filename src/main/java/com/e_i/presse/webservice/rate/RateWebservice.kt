/*
 * Describes the rating-validation call, which sends the campaign ID as its "key" parameter and
 * reads the answer with RateJsonParser.
 */
package com.e_i.presse.webservice.rate

import com.e_i.presse.businessmodel.RateCampaign
import com.e_i.presse.webservice.JsonWebserviceBase

class RateWebservice(campaignId: String)
    : JsonWebserviceBase<RateCampaign, RateResponse, RateJsonParser>(WEB_SERVICE_NAME) {

    companion object {
        private const val WEB_SERVICE_NAME = "gmob/ratingvalidation"
        private const val PARAMETER_KEY_CAMPAIGN = "key"
    }

    init {
        var campaignIdToUse: String
        // An empty ID is not sent as is: the value becomes the two-character text made of a pair
        // of double quotes.
        if (campaignId.isNotEmpty()) {
            campaignIdToUse = campaignId
        } else {
            //No campaign ID defined, send empty value
            campaignIdToUse = "\"\""
        }

        addParameter(PARAMETER_KEY_CAMPAIGN, campaignIdToUse)
    }

    public override fun getParser(): RateJsonParser {
        return RateJsonParser()
    }
}
