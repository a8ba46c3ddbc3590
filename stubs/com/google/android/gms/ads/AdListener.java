// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (play-services-ads is not served here).
package com.google.android.gms.ads;

/** Receives the outcome of an ad view's request. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
