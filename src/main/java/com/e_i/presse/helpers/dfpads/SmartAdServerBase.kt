/*
 * Turns a slash-separated placement string into network, page and format ids, configures the
 * shared SASConfiguration on first use, and builds an SASAdPlacement whose targeting is the
 * request keywords joined by semicolons. It returns null when an id segment fails to parse, or
 * when configuration is needed but cannot be done.
 */
package com.e_i.presse.helpers.dfpads

import android.content.Context
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.smartadserver.android.coresdk.util.SCSConfiguration
import com.smartadserver.android.library.model.SASAdPlacement
import com.smartadserver.android.library.util.SASConfiguration

open class SmartAdServerBase {
    val SMART_BASE_URL = "https://www14.smartadserver.com"
    val SMART_NETWORK_ID = "2942"

    fun configureAndGetAdPlacement(context: Context,
                                   placementString: String,
                                   adRequest: MediationAdRequest): SASAdPlacement? {
        // Placement string format: "networkId/pageId/formatId"
        val splTarget = placementString.split("/".toRegex()).toTypedArray()
        // These -1 and empty defaults stay when there are fewer than three segments. For
        // "123/home" the call returns null if configuration is still needed, because networkId is
        // below 1; otherwise it builds a placement from the defaults.
        var networkId: Long = -1
        var pageId = ""
        var formatId: Long = -1
        if (splTarget.size >= 3) {
            try {
                networkId = splTarget[0].trim().toLong()
                pageId = splTarget[1].trim()
                formatId = splTarget[2].trim().toLong()
            } catch (e: Exception) {
                return null
            }
        }
        // The shared instance is configured only once, so later calls keep the network id from the
        // first successful configuration.
        if (!SASConfiguration.getSharedInstance().isConfigured) {
            if (networkId < 1) return null
            try {
                SASConfiguration.getSharedInstance().configure(context, networkId.toInt(), SMART_BASE_URL)
            } catch (e: SCSConfiguration.ConfigurationException) {
                e.printStackTrace()
                return null
            }
        }
        // Keywords ["a", "b"] become "a;b"; null or empty keywords give "".
        var targetParam = ""
        adRequest.keywords?.let {
            for (keyword in it) {
                if (targetParam.isNotEmpty()) {
                    targetParam += ";"
                }
                targetParam += keyword
            }
        }
        return SASAdPlacement(networkId, pageId, formatId, targetParam)
    }
}
