/*
 * Builds and caches Google Ad Manager banner views, one per list position, for a single activity,
 * and maps list positions to ad targeting. Each load call creates a hidden AdManagerAdView and
 * attaches a Teads mediation listener whose registration id goes into the ad request. It then
 * stores the view in a position-keyed cache, so later calls for the same position return the same
 * view. The Teads listener records the latest ad ratio per position and resizes the view height,
 * and onConfigurationChanged replays those ratios after the next layout. The lifecycle methods
 * pause, resume and destroy the cached views, and onRefresh empties the cache so positions load
 * again.
 */
package com.e_i.presse.helpers.dfpads;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.DfpTargeting;
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout;
import com.e_i.presse.core.utils.StringUtils;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.lang.ref.WeakReference;

import tv.teads.sdk.AdOpportunityTrackerView;
import tv.teads.sdk.AdRatio;
import tv.teads.sdk.mediation.TeadsAdapterListener;
import tv.teads.sdk.mediation.TeadsHelper;

public class DfpAdLoaderHelper {

    /**
     * Held weakly so the helper does not keep the activity alive; once it is collected, loading
     * returns null.
     */
    private final WeakReference<Activity> activity;
    /**
     * Cache of created ad views keyed by ad position; a position present here is not requested
     * again until onRefresh clears it.
     */
    private final SparseArray<AdManagerAdView> requestedAds;
    /**
     * Teads listener and last reported ad ratio for each ad position, read back when the
     * configuration changes.
     */
    private SparseArray<TeadsAdapterListener> teadsListeners;
    private SparseArray<AdRatio> teadsAdRatios;

    public DfpAdLoaderHelper(Activity activity) {

        this.activity = new WeakReference<>(activity);
        requestedAds = new SparseArray<>();
        teadsListeners = new SparseArray<>();
        teadsAdRatios = new SparseArray<>();
        // Runs on each construction, before any listener is attached in loadAdAtPosition.
        TeadsHelper.initialize();
    }

    /**
     * Maps a zero-based position in a list to targeting from AdHelper. Positions 0 to 4 have their
     * own lookups, and every later one goes through the sixth-ad lookup with a one-based number,
     * so position 7 passes 8. Returns null when listId is empty or position is negative.
     */
    public static AdTargeting getAdTargetingForPositionInList(String listId, int position, DfpTargeting targeting) {

        AdTargeting adTargeting = null;
        if (!StringUtils.isEmpty(listId) && position >= 0) {
            switch (position) {
                case 0:
                    adTargeting = AdHelper.getTargetingForFirstAdOfList(listId, targeting);
                    break;
                case 1:
                    adTargeting = AdHelper.getTargetingForSecondAdOfList(listId, targeting);
                    break;
                case 2:
                    adTargeting = AdHelper.getTargetingForThirdAdOfList(listId, targeting);
                    break;
                case 3:
                    adTargeting = AdHelper.getTargetingForFourthAdOfList(listId, targeting);
                    break;
                case 4:
                    adTargeting = AdHelper.getTargetingForFifthAdOfList(listId, targeting);
                    break;
                default:
                    adTargeting = AdHelper.getTargetingForSixthAdOfList(listId, position + 1, targeting);
                    break;
            }
        }
        return adTargeting;
    }

    /**
     * Same mapping for block-based lists, but with no list id check: position 5 calls the sixth
     * lookup with 6, and a negative position gives null.
     */
    public static AdTargeting getAdTargetingForPositionInMainList(int position, ListByBlockType listByBlockType, ScreenLayout screenLayout, DfpTargeting targeting) {

        AdTargeting adTargeting = null;
        if (position >= 0) {
            switch (position) {
                case 0:
                    adTargeting = AdHelper.getTargetingForFirstAdOfListByBlock(listByBlockType, screenLayout, targeting);
                    break;
                case 1:
                    adTargeting = AdHelper.getTargetingForSecondAdOfListByBlock(listByBlockType, screenLayout, targeting);
                    break;
                case 2:
                    adTargeting = AdHelper.getTargetingForThirdAdOfListByBlock(listByBlockType, screenLayout, targeting);
                    break;
                case 3:
                    adTargeting = AdHelper.getTargetingForFourthAdOfListByBlock(listByBlockType, screenLayout, targeting);
                    break;
                case 4:
                    adTargeting = AdHelper.getTargetingForFifthAdOfListByBlock(listByBlockType, screenLayout, targeting);
                    break;
                default:
                    adTargeting = AdHelper.getTargetingForSixthAdOfListByBlock(position + 1, listByBlockType, screenLayout, targeting);
                    break;
            }
        }
        return adTargeting;
    }

    /**
     * Loads without full-screen handling, using a listener that makes the view visible once the ad
     * has loaded, since new views start out GONE.
     */
    @MainThread
    public AdManagerAdView loadAdAtPosition(int adPosition, AdTargeting targeting, int paddingHorizontal) {
        return loadAdAtPosition(adPosition, targeting, paddingHorizontal, new AdListenerBase() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (adViewWeakReference != null && adViewWeakReference.get() != null) {
                    adViewWeakReference.get().setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * For each cached view, waits for its next global layout and then feeds the stored Teads ratio
     * back to that position's listener, so the height is recomputed from the new measured width.
     * The layout listener removes itself after its first call, and a position without both a ratio
     * and a listener is skipped.
     */
    public void onConfigurationChanged(@NonNull final Configuration newConfig) {

        for (int index = 0; index < requestedAds.size(); index++) {
            final int key = requestedAds.keyAt(index);
            final AdManagerAdView adView = requestedAds.get(key);
            adView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    if (teadsAdRatios.get(key) != null && teadsListeners.get(key) != null) {
                        teadsListeners.get(key).onRatioUpdated(teadsAdRatios.get(key));
                    }
                    adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Detaches each cached view from its parent, clears its children and destroys it. The cache
     * itself keeps its entries; onRefresh clears it after calling this.
     */
    @MainThread
    public void onDestroy() {

        for (int index = 0; index < requestedAds.size(); index++) {
            AdManagerAdView adView = requestedAds.get(requestedAds.keyAt(index));
            if (adView != null) {
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adView.removeAllViews();
                adView.destroy();
            }
        }
    }

    /**
     * Pauses every cached view; only created, non-null views are ever put in the cache.
     */
    @MainThread
    public void onPause() {

        for (int index = 0; index < requestedAds.size(); index++) {
            requestedAds.get(requestedAds.keyAt(index)).pause();
        }
    }

    /**
     * Destroys all views and empties the cache, so the next load call for each position builds a
     * new view and request. Stored Teads ratios and listeners stay keyed by position and are
     * replaced on the next load.
     */
    @MainThread
    public void onRefresh() {

        onDestroy();
        requestedAds.clear();
    }

    /**
     * Resumes every cached view, the counterpart of onPause.
     */
    @MainThread
    public void onResume() {

        for (int index = 0; index < requestedAds.size(); index++) {
            requestedAds.get(requestedAds.keyAt(index)).resume();
        }
    }

    /**
     * Entry point with a caller-supplied listener; full-screen handling stays off, so Teads ratio
     * updates resize the view.
     */
    @MainThread
    public AdManagerAdView loadAdAtPosition(int adPosition, AdTargeting targeting, int paddingHorizontal, AdListenerBase adListener) {
        return loadAdAtPosition(adPosition, targeting, paddingHorizontal, false, adListener);
    }

    /**
     * Returns null unless an authorisation exists with both Google Ads and Smart granted, the
     * position is non-negative, targeting is given and the activity is still alive. On the first
     * call for a position it builds, hides and loads a new view. Later calls return the cached
     * view unchanged, so new targeting or padding is ignored for that position.
     */
    @MainThread
    private AdManagerAdView loadAdAtPosition(int adPosition, AdTargeting targeting, int paddingHorizontal, boolean shouldHandleFullScreen, AdListenerBase adListener) {

        if (SessionData.getUserAuthorisation() != null
                && SessionData.getUserAuthorisation().isGoogleAdsAuthorised()
                && SessionData.getUserAuthorisation().isSmartAuthorised()
                && adPosition >= 0
                && targeting != null
                && activity.get() != null) {
            if (requestedAds.indexOfKey(adPosition) < 0) {
                final AdManagerAdView adView = new AdManagerAdView(this.activity.get());
                adView.setAdUnitId(targeting.getAdUnit());
                // AdUtils turns the targeting sizes into the sizes offered, taking the horizontal
                // padding into account.
                adView.setAdSizes(AdUtils.generateValidAdSizes(targeting.getAdSizes(), paddingHorizontal));

                final TeadsAdapterListener teadsListener = new TeadsAdapterListener() {

                    @Override
                    public void onRatioUpdated(@NonNull final AdRatio adRatio) {

                        // Stored even in full-screen mode, so onConfigurationChanged can replay
                        // it.
                        teadsAdRatios.put(adPosition, adRatio);
                        if (!shouldHandleFullScreen) {
                            ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
                            // Works on the layout params the view got from its parent; the height
                            // is the ratio applied to the current measured width.
                            layoutParams.height = adRatio.calculateHeight(adView.getMeasuredWidth());
                            adView.setLayoutParams(layoutParams);
                        }
                    }

                    @Override
                    public void adOpportunityTrackerView(@NonNull final AdOpportunityTrackerView adOpportunityTrackerView) {
                        // Teads can reveal the view through this callback, apart from the Ad
                        // Manager listener.
                        adView.setVisibility(View.VISIBLE);
                    }
                };
                teadsListeners.put(adPosition, teadsListener);
                // The id returned by attaching the listener is passed into the ad request that
                // AdUtils builds.
                int id = TeadsHelper.attachListener(teadsListener);
                AdManagerAdRequest request = AdUtils.getAdRequest(this.activity.get(), targeting, id);
                // Stays hidden until a listener reports a loaded ad, so an empty slot takes no
                // space.
                adView.setVisibility(View.GONE);
                if (adListener != null) {
                    // The listener gets a weak reference to its view so that its onAdLoaded can
                    // show it.
                    adListener.adViewWeakReference = new WeakReference<>(adView);
                    adView.setAdListener(adListener);
                }
                adView.loadAd(request);
                // Cached after loadAd, so repeated calls for this position skip building another
                // request.
                requestedAds.put(adPosition, adView);
            }
            return requestedAds.get(adPosition);
        }
        return null;
    }

    /**
     * Like the three-argument load, but with full-screen handling: Teads ratios are still stored,
     * and the view height is left as it is.
     */
    @MainThread
    public AdManagerAdView loadAdAtPositionHandleFullScreen(int adPosition, AdTargeting targeting, int paddingHorizontal) {
        return loadAdAtPosition(adPosition, targeting, paddingHorizontal, true, new AdListenerBase() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (adViewWeakReference != null && adViewWeakReference.get() != null) {
                    adViewWeakReference.get().setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
