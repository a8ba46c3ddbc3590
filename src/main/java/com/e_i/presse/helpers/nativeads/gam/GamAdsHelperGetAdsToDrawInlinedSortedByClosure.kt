/*
 * Comparator that orders ad items by the top of their slot metrics, so ads higher on the page sort
 * first.
 */
package com.e_i.presse.helpers.nativeads.gam

import java.util.Comparator

class GamAdsHelperGetAdsToDrawInlinedSortedByClosure : Comparator<GamAdsHelper.AdItem> {
    override fun compare(o1: GamAdsHelper.AdItem, o2: GamAdsHelper.AdItem): Int {
        return compareValues(o1.slotMetrics.top(), o2.slotMetrics.top())
    }
}
