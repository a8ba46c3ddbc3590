/*
 * Serializable bundle of app-wide switches for ads and features, with optional election, CMP and
 * kiosk promo settings.
 */
package com.e_i.presse.businessmodel

import com.e_i.presse.businessmodel.globalconfiguration.CMPConfiguration
import java.io.Serializable

class GlobalConfiguration(
        val taboolaAdsSwitchOn: Boolean,
        val nativeGamAdsSwitchOn: Boolean,
        val webViewGamAdsSwitchOn: Boolean,
        val isPooolEnabled: Boolean,
        val isGamNativeEnabled: Boolean,
        val electionConfiguration: ElectionConfiguration?,
        val cmpConfiguration: CMPConfiguration?,
        val kioskPromoConfiguration: Map<String, Int>?
) : Serializable {

    companion object {
        /**
         * Fixed id checked when deserializing, so stored instances stay readable while it is
         * unchanged.
         */
        private const val serialVersionUID = -1235769857204472506L
    }
}
