/*
 * Builds ad targeting descriptions (ad unit, position, accepted sizes, key-value Bundle, page URL)
 * for banner and interstitial slots, and loads interstitials through the Google Mobile Ads SDK.
 * Each public getter starts from a fresh common Bundle, adds keyword, section, component, position
 * ("p") and rank ("r") keys, then merges any server-provided DfpTargeting map on top and picks an
 * ad unit, preferring the DfpTargeting's own unit over one derived by AdUtils. Static state is
 * shared by all callers: the consent and SDK initialization flags written by setUserConsent, and a
 * page counter read by loadInterstitialAd. setUserConsent must have been called with true before
 * loadInterstitialAd will request anything.
 */
package com.e_i.presse.helpers.dfpads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.businessmodel.DfpTargeting;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout;
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout;
import com.e_i.presse.businessmodel.editorial.layout.ThemedScreenLayout;
import com.e_i.presse.businessmodel.pso.PsoDetail;
import com.e_i.presse.core.utils.StringUtils;
import com.ei.utils.Log;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;

/**
 * This class must be used through the different {@link AdTargeting} generation.
 * The AdTargeting will contain targeting and ad units based on the source {@link ContentBase} information.
 * It is use to generates targeting for banner ads but also for interstitial ads based on the {@link ContentBase} viewed.
 */
public class AdHelper {

    /**
     * Keyword and section sent as "k" and "s" for the main list and for the launch interstitial.
     */
    private static final String LAUNCH_KEYWORD = "dfp-home";
    private static final String LAUNCH_SECTION = "home";
    /**
     * Evaluated once, when the class is first loaded, from the base URL known at that moment.
     */
    private static final String LAUNCH_URL = ApplicationData.getWebsiteBaseUrl() + "/";
    /**
     * For MY_NEWS lists this value is put, followed by SEPARATOR, in front of both the keyword and
     * the section derived from the screen.
     */
    private static final String MY_NEWS_KEYWORD = "mes-actus";
    /**
     * Becomes true only inside the SDK's completion callback, so a second consent call made before
     * that callback runs will call MobileAds.initialize again.
     */
    private static boolean wasInitialized = false;

    /**
     * Latest consent value; loadInterstitialAd requests nothing while it is false.
     */
    private static boolean hasConsent = false;
    /**
     * Counts every call to loadInterstitialAd, including calls that load nothing; its parity
     * decides whether a request is made.
     */
    private static int numberOfPage = 0;
    private static final int INTERSTITIAL_CAPPING = 2;

    private static final String SEPARATOR = ",";
    /**
     * Sizes accepted by every slot except first-position ones, and the reference set for
     * getClosestHeight and getClosestWidth when forP1 is false.
     */
    @SuppressLint("VisibleForTests")
    private static final AdSize[] DEFAULT_AD_SIZES = {
            new AdSize(300, 250),
            new AdSize(300, 600),
            new AdSize(320, 480),
            new AdSize(336, 280),
            new AdSize(640, 480),
            new AdSize(1, 1),
            AdSize.FLUID
    };
    /**
     * Sizes accepted by first-position ("p1") slots, which add short banner heights such as 50 and
     * 100 and a 728x90 size; the reference set when forP1 is true.
     */
    @SuppressLint("VisibleForTests")
    private static final AdSize[] P1_AD_SIZES = {
            new AdSize(300, 50),
            new AdSize(300, 100),
            new AdSize(300, 250),
            new AdSize(320, 50),
            new AdSize(320, 100),
            new AdSize(728, 90),
            new AdSize(1, 1),
            AdSize.FLUID
    };

    /**
     * Copies every entry of the targeting map into the given Bundle with putString, so a
     * server-provided key replaces any value already set, for example "k", "s", "p" or "cp". The
     * same Bundle is mutated and returned; a null targeting, or a null or empty map, leaves it
     * unchanged.
     */
    private static Bundle addTargetingToBundle(DfpTargeting targeting, Bundle bundle) {
        if (targeting != null) {
            HashMap<String, String> keyAndValues = targeting.getTargeting();
            if (keyAndValues == null || keyAndValues.isEmpty()) {
                return bundle;
            }
            for (String key : keyAndValues.keySet()) {
                bundle.putString(key, keyAndValues.get(key));
            }
        }

        return bundle;
    }

    /**
     * Builds the targeting for block-based list screens. The URL string passed on is always empty,
     * and the Uri is the site base URL, extended with the layout's own URL for front-page and
     * themed layouts.
     */
    private static AdTargeting createAdTargetingForListByBlock(ListByBlockType listByBlockType, AdSize[] adSize,
                                                               Bundle commonBundle, ScreenLayout screenLayout,
                                                               DfpTargeting screenTargeting, String positionName) {
        // A non-empty ad unit in the screen's targeting wins; otherwise the unit is derived from
        // the list type and layout, which may yield an empty string.
        String adUnit = screenTargeting != null && !StringUtils.isEmpty(screenTargeting.getAdUnit()) ? screenTargeting.getAdUnit() : getAdUnitForListByBlock(listByBlockType, screenLayout);
        Bundle bundled = addTargetingToBundle(screenTargeting, commonBundle);

        Uri uri = Uri.parse(ApplicationData.getWebsiteBaseUrl());
        // Exact class comparison, so a subclass of either layout keeps the bare base URL;
        // screenLayout must be non-null here or getClass throws.
        if (screenLayout.getClass() == FrontPageLayout.class) {
            uri = Uri.parse(ApplicationData.getWebsiteBaseUrl() + ((FrontPageLayout)screenLayout).getUrl());
        } else if (screenLayout.getClass() == ThemedScreenLayout.class) {
            uri = Uri.parse(ApplicationData.getWebsiteBaseUrl() + ((ThemedScreenLayout)screenLayout).getUrl());
        }
        return new AdTargeting(
                adUnit,
                positionName,
                adSize,
                bundled,
                "",
                uri);
    }

    /**
     * MY_NEWS and MAIN_LIST map to fixed units from AdUtils. Any other type uses the relative URL
     * of the layout's first block, and only when that block is a KeywordBlockLayout; in every
     * other case, including a null or empty layout, the result is "".
     */
    private static String getAdUnitForListByBlock(ListByBlockType listByBlockType, ScreenLayout screenLayout) {
        String adUnit = "";
        switch (listByBlockType) {
            case MY_NEWS:
                adUnit = AdUtils.getMyNewsAdUnit();
                break;
            case MAIN_LIST:
                adUnit = AdUtils.getMainAdUnit();
                break;
            default:
                if (screenLayout != null && screenLayout.getBlocks().size() > 0 && screenLayout.getBlocks().get(0) instanceof KeywordBlockLayout) {
                    KeywordBlockLayout block = (KeywordBlockLayout)screenLayout.getBlocks().get(0);
                    adUnit = AdUtils.getAdUnit(block.getRelativeUrl());
                }
                break;
        }
        return adUnit;
    }

    /**
     * Snaps a requested height to the nearest height in the chosen size table. Only heights
     * strictly less than 100 px away qualify, and ties keep the earlier entry because the
     * comparison is strict. With forP1 false, a request of 470 picks 480 (gap 10) and returns 480;
     * a request of 260 picks 250 (gap 10) but returns 260 because of the final max.
     */
    @SuppressLint("VisibleForTests")
    public static int getClosestHeight(int requestedHeight, boolean forP1) {
        int selectedHeight = requestedHeight;
        int validHeightMin = 100;

        for (AdSize validAdSize : (forP1 ? P1_AD_SIZES : DEFAULT_AD_SIZES)) {
            int validHeightMinNew = Math.abs(validAdSize.getHeight() - requestedHeight);
            if (validHeightMinNew < validHeightMin) {
                validHeightMin = validHeightMinNew;
                selectedHeight = validAdSize.getHeight();
            }
        }

        // Keeps the result from ever being smaller than the request, so a nearest size below it is
        // discarded in favour of the requested height.
        return Math.max(selectedHeight, requestedHeight);
    }

    /**
     * Same rule as getClosestHeight, applied to widths. With forP1 true, a request of 700 picks
     * 728 (gap 28) and returns 728; with forP1 false, a request of 330 moves from 300 (gap 30) to
     * 320 (gap 10) to 336 (gap 6) and returns 336.
     */
    @SuppressLint("VisibleForTests")
    public static int getClosestWidth(int requestedWidth, boolean forP1) {
        int selectedWidth = requestedWidth;
        int validWidthDiff = 100;

        for (AdSize validAdSize : (forP1 ? P1_AD_SIZES : DEFAULT_AD_SIZES)) {
            int validWidthDiffNew = Math.abs(validAdSize.getWidth() - requestedWidth);
            if (validWidthDiffNew < validWidthDiff) {
                validWidthDiff = validWidthDiffNew;
                selectedWidth = validAdSize.getWidth();
            }
        }

        return Math.max(selectedWidth, requestedWidth);
    }

    /**
     * Returns a new Bundle on each call, so every getter can add or overwrite keys without
     * affecting other slots.
     */
    private static Bundle getCommonBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("vm", "ma");
        bundle.putString("appver", ApplicationData.getApplicationVersion());
        return bundle;
    }

    /**
     * Adds keyword, section and content type derived by AdUtils from the content, plus the
     * content-detail component; callers may overwrite "cp" afterwards.
     */
    private static Bundle getCommonBundleForContent(ContentBase contentBase) {
        Bundle bundle = getCommonBundle();
        bundle.putString("k", AdUtils.getKeywordFromContent(contentBase));
        bundle.putString("s", AdUtils.getSectionFromContent(contentBase));
        bundle.putString("ct", AdUtils.getContentTypeFromContent(contentBase));
        bundle.putString("cp", "contentdetailcomponent");
        return bundle;
    }

    /**
     * Keyword and section are derived from the list's relative URL; no content type key is set.
     */
    private static Bundle getCommonBundleForList(String relativeUrl) {
        Bundle bundle = getCommonBundle();
        bundle.putString("k", AdUtils.getKeywordFromRelativeUrl(relativeUrl));
        bundle.putString("s", AdUtils.getSectionFromRelativeUrl(relativeUrl));
        bundle.putString("cp", "contentlistcomponent");
        return bundle;
    }

    /**
     * MY_NEWS joins the fixed prefix and the value from the screen's keyword block with a comma,
     * for example "mes-actus," followed by that block's keyword. MAIN_LIST uses the launch values;
     * any other type sets no "k" or "s" at all.
     */
    private static Bundle getCommonBundleForListByBlock(ScreenLayout screen, ListByBlockType listByBlockType) {
        Bundle bundle = getCommonBundle();
        switch (listByBlockType) {
            case MY_NEWS:
                bundle.putString("k", MY_NEWS_KEYWORD + SEPARATOR + AdUtils.getKeywordFromKeywordUrlOfBlock(screen));
                bundle.putString("s", MY_NEWS_KEYWORD + SEPARATOR + AdUtils.getSectionFromKeywordUrlOfBlock(screen));
                break;
            case MAIN_LIST:
                bundle.putString("k", LAUNCH_KEYWORD);
                bundle.putString("s", LAUNCH_SECTION);
                break;
            default:
                break;
        }
        bundle.putString("cp", "contentlistcomponent");
        return bundle;
    }

    /**
     * Gallery slot inside a content: position p6, rank 3, and a gallery component that replaces
     * the content-detail one. contentBase and its main keyword must be non-null, since both are
     * dereferenced; the main keyword's relative URL is the fallback source for the ad unit.
     */
    public static AdTargeting getTargetingForAdOfGalleryOfContent(ContentBase contentBase) {
        Bundle commonBundle = getCommonBundleForContent(contentBase);
        commonBundle.putString("p", "p6");
        commonBundle.putString("r", "3");
        commonBundle.putString("cp", "contentgallerycomponent");
        String targeting = contentBase.getMainKeyword().getRelativeUrl();
        return createAdTargeting(
                contentBase.getDfpTargeting(),
                targeting,
                DEFAULT_AD_SIZES,
                commonBundle,
                contentBase.getUrl(),
                "p6",
                Uri.parse(contentBase.getUrl()));
    }

    /**
     * Event detail slot in first position. The Bundle carries only the common keys plus "p" and
     * "r", and the Uri is built from the event's URL through AdUtils; psoDetail and its event must
     * be non-null.
     */
    public static AdTargeting getTargetingForAdOfPsoDetail(PsoDetail psoDetail) {
        Bundle commonBundle = getCommonBundle();
        commonBundle.putString("p", "p1");
        commonBundle.putString("r", "1");
        String targeting = ""; // no keyword.
        return createAdTargeting(
                psoDetail.getDfpTargeting(),
                targeting,
                P1_AD_SIZES,
                commonBundle,
                psoDetail.getEvent().getUrl(),
                "p1",
                Uri.parse(AdUtils.getContentUrlFromRelativeUrl(psoDetail.getEvent().getUrl())));
    }

    /**
     * Content-level targeting with no sizes and an empty position key, so it describes the page
     * rather than a banner slot.
     */
    public static AdTargeting getTargetingForContent(ContentBase contentBase) {
        Bundle commonBundle = getCommonBundleForContent(contentBase);
        String targeting = contentBase.getMainKeyword().getRelativeUrl();
        return createAdTargeting(
                contentBase.getDfpTargeting(),
                targeting,
                new AdSize[]{},
                commonBundle,
                contentBase.getUrl(),
                "",
                Uri.parse(contentBase.getUrl()));
    }

    /**
     * Fifth list slot: position key p3bis with rank 5 and default sizes; the ad unit comes from
     * screenTargeting when it has one, otherwise from the relative URL.
     */
    public static AdTargeting getTargetingForFifthAdOfList(String relativeUrl, DfpTargeting screenTargeting) {
        Bundle commonBundle = getCommonBundleForList(relativeUrl);
        commonBundle.putString("p", "p3bis");
        commonBundle.putString("r", "5");
        return createAdTargeting(
                screenTargeting,
                relativeUrl,
                DEFAULT_AD_SIZES,
                commonBundle,
                AdUtils.getContentUrlFromRelativeUrl(relativeUrl),
                "p3bis",
                Uri.parse(AdUtils.getContentUrlFromRelativeUrl(relativeUrl)));
    }

    /**
     * Block-based counterpart of the fifth list slot, with the same p3bis position and rank 5.
     */
    public static AdTargeting getTargetingForFifthAdOfListByBlock(ListByBlockType listByBlockType, ScreenLayout screen, DfpTargeting screenTargeting) {
        Bundle commonBundle = getCommonBundleForListByBlock(screen, listByBlockType);
        commonBundle.putString("p", "p3bis");
        commonBundle.putString("r", "5");
        return createAdTargetingForListByBlock(
                listByBlockType,
                DEFAULT_AD_SIZES,
                commonBundle,
                screen,
                screenTargeting,
                "p3bis");
    }

    /**
     * First slot of a content: P1 sizes, position p1, rank 1.
     */
    public static AdTargeting getTargetingForFirstAdOfContent(ContentBase contentBase) {
        Bundle commonBundle = getCommonBundleForContent(contentBase);
        commonBundle.putString("p", "p1");
        commonBundle.putString("r", "1");

        String targeting = contentBase.getMainKeyword().getRelativeUrl();
        return createAdTargeting(
                contentBase.getDfpTargeting(),
                targeting,
                P1_AD_SIZES,
                commonBundle,
                contentBase.getUrl(),
                "p1",
                Uri.parse(contentBase.getUrl()));
    }

    /**
     * First list slot uses P1 sizes; both the URL string and the Uri come from the relative URL
     * through AdUtils.
     */
    public static AdTargeting getTargetingForFirstAdOfList(String relativeUrl, DfpTargeting screenTargeting) {
        Bundle commonBundle = getCommonBundleForList(relativeUrl);
        commonBundle.putString("p", "p1");
        commonBundle.putString("r", "1");
        return createAdTargeting(
                screenTargeting,
                relativeUrl,
                P1_AD_SIZES,
                commonBundle,
                AdUtils.getContentUrlFromRelativeUrl(relativeUrl),
                "p1",
                Uri.parse(AdUtils.getContentUrlFromRelativeUrl(relativeUrl)));
    }

    /**
     * Block-based first slot; the ad unit falls back to getAdUnitForListByBlock when
     * screenTargeting has none.
     */
    public static AdTargeting getTargetingForFirstAdOfListByBlock(ListByBlockType listByBlockType, ScreenLayout screen, DfpTargeting screenTargeting) {
        Bundle commonBundle = getCommonBundleForListByBlock(screen, listByBlockType);
        commonBundle.putString("p", "p1");
        commonBundle.putString("r", "1");
        return createAdTargetingForListByBlock(
                listByBlockType,
                P1_AD_SIZES,
                commonBundle,
                screen,
                screenTargeting,
                "p1");
    }

    /**
     * Fourth list slot: position p4, rank 4, default sizes.
     */
    public static AdTargeting getTargetingForFourthAdOfList(String relativeUrl, DfpTargeting screenTargeting) {
        Bundle commonBundle = getCommonBundleForList(relativeUrl);
        commonBundle.putString("p", "p4");
        commonBundle.putString("r", "4");
        return createAdTargeting(
                screenTargeting,
                relativeUrl,
                DEFAULT_AD_SIZES,
                commonBundle,
                AdUtils.getContentUrlFromRelativeUrl(relativeUrl),
                "p4",
                Uri.parse(AdUtils.getContentUrlFromRelativeUrl(relativeUrl)));
    }

    /**
     * Block-based fourth slot, with the same keys as the list version.
     */
    public static AdTargeting getTargetingForFourthAdOfListByBlock(ListByBlockType listByBlockType, ScreenLayout screen, DfpTargeting screenTargeting) {
        Bundle commonBundle = getCommonBundleForListByBlock(screen, listByBlockType);
        commonBundle.putString("p", "p4");
        commonBundle.putString("r", "4");
        return createAdTargetingForListByBlock(
                listByBlockType,
                DEFAULT_AD_SIZES,
                commonBundle,
                screen,
                screenTargeting,
                "p4");
    }

    /**
     * Interstitial for a content: position p0, rank 0, no sizes, and a null Uri, unlike the banner
     * getters.
     */
    public static AdTargeting getTargetingForInterstitialAdOfContent(ContentBase contentBase) {
        Bundle commonBundle = getCommonBundleForContent(contentBase);
        commonBundle.putString("p", "p0");
        commonBundle.putString("r", "0");
        String targeting = contentBase.getMainKeyword().getRelativeUrl();

        return createAdTargeting(
                contentBase.getDfpTargeting(),
                targeting,
                new AdSize[]{},
                commonBundle,
                contentBase.getUrl(),
                "p0",
                null);
    }

    /**
     * Builds the AdTargeting directly, skipping createAdTargeting, so no DfpTargeting map is
     * merged; the ad unit is always the main unit and the URL is LAUNCH_URL.
     */
    public static AdTargeting getTargetingForInterstitialAdOfLaunch() {
        Bundle commonBundle = getCommonBundle();
        commonBundle.putString("p", "p0");
        commonBundle.putString("r", "0");
        commonBundle.putString("k", LAUNCH_KEYWORD);
        commonBundle.putString("s", LAUNCH_SECTION);

        return new AdTargeting(
                AdUtils.getMainAdUnit(),
                "p0",
                new AdSize[]{},
                commonBundle,
                LAUNCH_URL,
                null);
    }

    /**
     * Also skips createAdTargeting: the ad unit comes only from AdUtils for the relative URL, and
     * no server targeting is merged.
     */
    public static AdTargeting getTargetingForInterstitialAdOfList(String relativeUrl) {
        Bundle commonBundle = getCommonBundleForList(relativeUrl);
        commonBundle.putString("p", "p0");
        commonBundle.putString("r", "0");
        return new AdTargeting(
                AdUtils.getAdUnit(relativeUrl),
                "p0",
                new AdSize[]{},
                commonBundle,
                AdUtils.getContentUrlFromRelativeUrl(relativeUrl),
                null);
    }

    /**
     * Passes null screen targeting, so no server keys are merged and the ad unit always comes from
     * getAdUnitForListByBlock.
     */
    public static AdTargeting getTargetingForInterstitialAdOfListByBlock(ListByBlockType listByBlockType, ScreenLayout screen) {
        Bundle commonBundle = getCommonBundleForListByBlock(screen, listByBlockType);
        commonBundle.putString("p", "p0");
        commonBundle.putString("r", "0");
        return createAdTargetingForListByBlock(
                listByBlockType,
                new AdSize[]{},
                commonBundle,
                screen,
                null,
                "p0");
    }

    /**
     * Rank is the number of top titles but never below 2: 0 or 1 gives "2", and 5 gives "5".
     * Position p6 with default sizes.
     */
    public static AdTargeting getTargetingForSecondAdOfContent(ContentBase contentBase, int numberOfTopTitles) {
        Bundle commonBundle = getCommonBundleForContent(contentBase);
        commonBundle.putString("p", "p6");
        commonBundle.putString("r", Integer.toString(numberOfTopTitles <2 ? 2 : numberOfTopTitles));
        String targeting = contentBase.getMainKeyword().getRelativeUrl();
        return createAdTargeting(
                contentBase.getDfpTargeting(),
                targeting,
                DEFAULT_AD_SIZES,
                commonBundle,
                contentBase.getUrl(),
                "p6",
                Uri.parse(contentBase.getUrl()));
    }

    /**
     * Second list slot: position p2, rank 2.
     */
    public static AdTargeting getTargetingForSecondAdOfList(String relativeUrl, DfpTargeting screenTargeting) {
        Bundle commonBundle = getCommonBundleForList(relativeUrl);
        commonBundle.putString("p", "p2");
        commonBundle.putString("r", "2");
        return createAdTargeting(
                screenTargeting,
                relativeUrl,
                DEFAULT_AD_SIZES,
                commonBundle,
                AdUtils.getContentUrlFromRelativeUrl(relativeUrl),
                "p2",
                Uri.parse(AdUtils.getContentUrlFromRelativeUrl(relativeUrl)));
    }

    /**
     * Block-based second slot, with the same keys as the list version.
     */
    public static AdTargeting getTargetingForSecondAdOfListByBlock(ListByBlockType listByBlockType, ScreenLayout screen, DfpTargeting screenTargeting) {
        Bundle commonBundle = getCommonBundleForListByBlock(screen, listByBlockType);
        commonBundle.putString("p", "p2");
        commonBundle.putString("r", "2");
        return createAdTargetingForListByBlock(
                listByBlockType,
                DEFAULT_AD_SIZES,
                commonBundle,
                screen,
                screenTargeting,
                "p2");
    }

    /**
     * Rank never drops below 6: a counter of 3 gives "6", and 9 gives "9".
     */
    public static AdTargeting getTargetingForSixthAdOfList(String relativeUrl, int startPositionAdCounter, DfpTargeting screenTargeting) {
        Bundle commonBundle = getCommonBundleForList(relativeUrl);
        commonBundle.putString("p", "p5");
        commonBundle.putString("r", Integer.toString(startPositionAdCounter < 6 ? 6 : startPositionAdCounter));
        return createAdTargeting(
                screenTargeting,
                relativeUrl,
                DEFAULT_AD_SIZES,
                commonBundle,
                AdUtils.getContentUrlFromRelativeUrl(relativeUrl),
                "p5",
                Uri.parse(AdUtils.getContentUrlFromRelativeUrl(relativeUrl)));
    }

    /**
     * Same rank floor of 6 as the list version, applied to block-based screens.
     */
    public static AdTargeting getTargetingForSixthAdOfListByBlock(int startPositionAdCounter, ListByBlockType listByBlockType, ScreenLayout screen, DfpTargeting screenTargeting) {
        Bundle commonBundle = getCommonBundleForListByBlock(screen, listByBlockType);
        commonBundle.putString("p", "p5");
        commonBundle.putString("r", Integer.toString(startPositionAdCounter < 6 ? 6 : startPositionAdCounter));
        return createAdTargetingForListByBlock(
                listByBlockType,
                DEFAULT_AD_SIZES,
                commonBundle,
                screen,
                screenTargeting,
                "p5");
    }

    /**
     * Third list slot: position p3, rank 3.
     */
    public static AdTargeting getTargetingForThirdAdOfList(String relativeUrl, DfpTargeting screenTargeting) {
        Bundle commonBundle = getCommonBundleForList(relativeUrl);
        commonBundle.putString("p", "p3");
        commonBundle.putString("r", "3");
        return createAdTargeting(
                screenTargeting,
                relativeUrl,
                DEFAULT_AD_SIZES,
                commonBundle,
                AdUtils.getContentUrlFromRelativeUrl(relativeUrl),
                "p3",
                Uri.parse(AdUtils.getContentUrlFromRelativeUrl(relativeUrl)));
    }

    /**
     * Block-based third slot, with the same keys as the list version.
     */
    public static AdTargeting getTargetingForThirdAdOfListByBlock(ListByBlockType listByBlockType, ScreenLayout screen, DfpTargeting screenTargeting) {
        Bundle commonBundle = getCommonBundleForListByBlock(screen, listByBlockType);
        commonBundle.putString("p", "p3");
        commonBundle.putString("r", "3");
        return createAdTargetingForListByBlock(
                listByBlockType,
                DEFAULT_AD_SIZES,
                commonBundle,
                screen,
                screenTargeting,
                "p3");
    }

    /**
     * Load an interstitial ads.
     *
     * @param activity     The activity to be used to display the Ad.
     * @param adTargeting  The object containing the information to be used.
     */
    public static void loadInterstitialAd(final Activity activity,
                                              final AdTargeting adTargeting) {
        // The default decision always shows the interstitial once it has loaded.
        loadInterstitialAd(activity, adTargeting, new Function<Void, Boolean>() {
            @Override
            public Boolean apply(Void input) {
                return true;
            }
        });
    }

    /**
     * Load an interstitial ads.
     *
     * @param activity     The activity to be used to display the Ad.
     * @param adTargeting  The object containing the information to be used.
     * @param shouldDisplay Should the interstitial ads should be displayed as soon as loaded.
     */
    public static void loadInterstitialAd(final Activity activity,
                                              final AdTargeting adTargeting,
                                              final Function<Void, Boolean> shouldDisplay) {
        // Requests only on even counter values: the first call (counter 0) loads, the second (1)
        // skips, the third (2) loads. Consent, a non-null activity and non-null targeting are also
        // required, and exceptions thrown while starting the request are only logged.
        if (((numberOfPage % 2) == 0) &&  hasConsent && activity != null && adTargeting != null) {
            try {
                AdManagerInterstitialAd.load(activity,
                        adTargeting.getAdUnit(),
                        AdUtils.getAdRequest(activity, adTargeting, null),
                        new AdManagerInterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                                super.onAdLoaded(interstitialAd);

                                // The callback is asked when the ad arrives, not when it is
                                // requested, so the caller can decline to show it if the situation
                                // has changed in between.
                                if (shouldDisplay.apply(null)) {
                                    interstitialAd.show(activity);
                                }
                            }
                        });
            } catch (Exception exception) {
                Log.v("Interstitial ad exception : " + exception.toString());
            }
        }
        // Runs outside the condition, so calls made without consent or with null arguments still
        // advance the every-other-page cycle.
        numberOfPage++;
    }

    /**
     * Set the consent for the DFP banner and interstitial.
     *
     * @param context      The application context to be used.
     * @param hasConsent Has consent for ad banner or not ?
     */
    public static void setUserConsent(Context context, boolean hasConsent) {
        // Stored before anything else, so withdrawing consent stops later interstitial requests
        // even though the SDK stays initialized.
        AdHelper.hasConsent = hasConsent;
        if (hasConsent && !wasInitialized) {
            try {
                // Just initialize the Google Mobile Ads SDK once.
                MobileAds.initialize(context, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        // Set only here, so a successful call still leaves the flag false until
                        // the SDK reports completion.
                        wasInitialized = true;
                    }
                });
            } catch (Exception exception) {
                // Lets a later consent call try initialization again after a synchronous failure.
                wasInitialized = false;
            }
        }
    }

    /**
     * Update the targeting for a PSO list or a PSO detail screen.
     *
     * @param psoTargeting The object containing the information to be targeted for ads.
     * @param isForPsoList Is the screen where the targeting is used a PSO list ?
     * @return the new targeting to be used through the {@link AdHelper}.
     */
    public static DfpTargeting updateTargetingForPso(DfpTargeting psoTargeting, boolean isForPsoList) {
        // A null input gives a null result, which createAdTargeting treats as no server targeting.
        if (psoTargeting == null)
            return null;
        // Writes the component key into the map returned by psoTargeting, so the value becomes
        // visible through psoTargeting itself; a null map would throw here.
        psoTargeting.getTargeting().put("cp", isForPsoList ? "eventlistcomponentv2" : "eventdetailscomponent");
        // The ad unit is fixed to the application key followed by "/pour-sortir". Being non-empty,
        // it always takes precedence in getAdUnit over any unit derived from a keyword.
        return new DfpTargeting(psoTargeting.getTargeting(), ApplicationData.getGoogleDfpApplicationKey() + "/pour-sortir");
    }

    /**
     * Generic content slot. P1 sizes are chosen only when positionKey equals exactly "p1"; any
     * other key gets the default sizes. positionKey must be non-null, and the position is written
     * as the rank.
     */
    public static AdTargeting getTargetingForContent(ContentBase contentBase, String positionKey, int position) {
        Bundle commonBundle = getCommonBundleForContent(contentBase);
        commonBundle.putString("p", positionKey);
        commonBundle.putString("r", String.valueOf(position));

        return createAdTargeting(
                contentBase.getDfpTargeting(),
                contentBase.getMainKeyword().getRelativeUrl(),
                positionKey.equals("p1") ? P1_AD_SIZES : DEFAULT_AD_SIZES,
                commonBundle,
                contentBase.getUrl(),
                positionKey,
                Uri.parse(contentBase.getUrl()));
    }

    /**
     * Shared builder for every getter except the launch and list interstitials: it chooses the ad
     * unit, then merges dfpTargeting into commonBundle, so server keys override the ones set by
     * the caller.
     */
    private static AdTargeting createAdTargeting(DfpTargeting dfpTargeting,
                                                 String targeting,
                                                 AdSize[] adSizes,
                                                 Bundle commonBundle,
                                                 String url,
                                                 String positionKey,
                                                 Uri absoluteUrl) {

        return new AdTargeting(
                getAdUnit(dfpTargeting, targeting),
                positionKey,
                adSizes,
                addTargetingToBundle(dfpTargeting, commonBundle),
                url,
                absoluteUrl);
    }

    /**
     * For example, a DfpTargeting with a non-empty ad unit uses that unit, while a null one, or
     * one with an empty unit, falls back to AdUtils for the given keyword URL, which may be the
     * empty string for event details.
     */
    private static String getAdUnit(DfpTargeting dfpTargeting, String targeting) {
        String adUnit = dfpTargeting != null && !StringUtils.isEmpty(dfpTargeting.getAdUnit()) ? dfpTargeting.getAdUnit() : AdUtils.getAdUnit(targeting);

        return adUnit;
    }
}
