/*
 * Records a rate campaign by id, whether it has been displayed, and an optional, mutable asking
 * date.
 */
package com.e_i.presse.businessmodel

import java.io.Serializable
import java.util.Date

/**
 * Describes a particular Rate Campaign.
 */
class RateCampaign(val campaignId: String, val hasBeenDisplayed: Boolean) : Serializable {

    companion object {
        private const val serialVersionUID = -9159748493488682611L
    }

    var askingDate: Date? = null

    /**
     * Only campaignId is compared, so the displayed state and askingDate are ignored.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is RateCampaign) {
            campaignId == other.campaignId
        } else {
            super.equals(other)
        }
    }
}
