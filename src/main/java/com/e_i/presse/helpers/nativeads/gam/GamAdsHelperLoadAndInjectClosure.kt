/*
 * Ad listener that runs once a GAM ad loads. It marks the item loaded, records the ad view's size,
 * and asks the page's JavaScript to insert a slot of that height at the item's selector.
 */
package com.e_i.presse.helpers.nativeads.gam

import com.e_i.presse.helpers.dfpads.AdListenerBase

class GamAdsHelperLoadAndInjectClosure(
        private val adItem: GamAdsHelper.AdItem,
        private val helper: GamAdsHelper
) : AdListenerBase() {
    override fun onAdLoaded() {
        super.onAdLoaded()
        adItem.state = GamAdsHelper.AdItem.State.LOADED
        // If the ad view or its size is null, the item is still LOADED but no slot is requested.
        adItem.adView?.adSize?.let { idealSize ->
            helper.log("${adItem.selector} : Ad loaded. Requesting insertion of a ${idealSize.height} high slot.")
            adItem.adHeight = idealSize.height
            adItem.adWidth = idealSize.width
            helper.executeJavaScript(helper.getJavaScriptFunction("insertAdSlot", adItem.selector, idealSize.height))
        }
    }
}
