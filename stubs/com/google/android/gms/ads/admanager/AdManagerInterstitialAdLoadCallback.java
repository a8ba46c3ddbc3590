// Stand-in for Google Mobile Ads' com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback (play-services-ads is not served here).
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

/** Receives the outcome of {@link AdManagerInterstitialAd#load}. */
public abstract class AdManagerInterstitialAdLoadCallback {

    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
