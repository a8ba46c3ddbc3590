/*
 * Stores one RateCampaign as JSON under rate_campaign using the shared generic Gson and a Type
 * resolved once in the companion object. The error hook and the empty hook both return null, so
 * callers treat a damaged entry exactly like no campaign.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.RateCampaign
import com.e_i.presse.core.storage.StorageBase
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class RateCampaignStorage(preferences: Preferences,
                          appExecutors: AppExecutors) : StorageBase<RateCampaign>(preferences, appExecutors) {

    override fun serializeData(data: RateCampaign): String {
        return StorageUtils.getGenericGson().toJson(data, RATE_CAMPAIGN_TYPE)
    }

    override fun deserializeData(dataString: String?): RateCampaign {
        return StorageUtils.getGenericGson().fromJson(dataString, RATE_CAMPAIGN_TYPE)
    }

    override fun getStorageKey(): String {
        return "rate_campaign"
    }

    override fun handleDeserializationError(error: Exception?): RateCampaign? {
        return null
    }

    override fun handleEmptyStorage(): RateCampaign? {
        return null
    }

    companion object {

        // set the gson cache value
        private val RATE_CAMPAIGN_TYPE: Type = TypeToken.getParameterized(RateCampaign::class.java).type
    }
}
