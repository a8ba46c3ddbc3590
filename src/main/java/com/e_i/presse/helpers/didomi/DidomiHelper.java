/*
 * Wraps the Didomi consent SDK in static state, and initialize must run first because it stores
 * the repository and preferences and creates the LiveData objects the other methods post to. When
 * Didomi becomes ready, and again on each consent change, modifyUserAuthorization reads the
 * per-vendor consent and builds a UserAuthorisation into SessionData. It then pushes the consent
 * flags to the analytics, ad, sign-in and notification helpers. Callers observe readiness, the
 * consent JavaScript for web views and whether a chosen set of ad purposes is enabled, through the
 * exposed LiveData. Other methods grant purposes and vendors for the user or open the Didomi
 * notice and preferences screens.
 */
package com.e_i.presse.helpers.didomi;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.UserAuthorisation;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.analytics.AppsFlyerAnalyticsHelper;
import com.e_i.presse.helpers.dfpads.AdHelper;
import com.e_i.presse.helpers.notification.OneSignalHelper;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.utils.AdIdUtils;
import com.ei.utils.Log;
import com.facebook.FacebookSdk;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.DidomiInitializeParameters;
import io.didomi.sdk.Vendor;
import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.NoticeClickAgreeEvent;
import io.didomi.sdk.events.NoticeClickMoreInfoEvent;
import io.didomi.sdk.events.PreferencesClickAgreeToAllEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.models.UserStatus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DidomiHelper {

    /**
     * Vendor identifiers looked up in the user's vendor consent. The Google Ads and Google sign-in
     * keys are equal, so those two flags always come out the same.
     */
    private static final String APPSFLYER_VENDOR_KEY = "c:appsflyer-wDNbkCb6";
    private static final String CHARTBEAT_VENDOR_KEY = "c:chartbeat";
    private static final String DIGITEKA_VENDOR_KEY = "343";
    private static final String FACEBOOK_VENDOR_KEY = "facebook";
    private static final String GOOGLE_ADS_VENDOR_KEY = "google";
    private static final String GOOGLE_ANALYTICS_VENDOR_KEY = "c:googleana-4TXnJigR";
    private static final String GOOGLE_SIGNIN_VENDOR_KEY = "google";
    /**
     * Preference key under which getConsentString finds the stored IAB TCF v2 consent string.
     */
    private static final String IAB_CONSENT_TCF_V2_PREFERENCES_KEY = "IABTCF_TCString";
    private static final String ONESIGNAL_VENDOR_KEY = "c:onesignal-nKXfCpYs";
    private static final String POOOL_VENDOR_KEY = "c:poool-ewZ66egf";
    private static final String SMART_VENDOR_KEY = "45";
    private static final String TEADS_VENDOR_KEY = "132";
    private static final String WEBORAMA_VENDOR_KEY = "284";
    private static final String XITI_VENDOR_KEY = "c:atinterne-cWQKHeJZ";
    /**
     * Purposes whose joint consent drives adPurposesAuthorizedLiveData; null until
     * setAdPurposeIdList is called.
     */
    private static List<String> adPurposeIdList;
    private static MediatorLiveData<Boolean> adPurposesAuthorizedLiveData;
    private static MediatorLiveData<String> consentJavaScriptLiveData;
    /**
     * Posted with true, wrapped in an Event, when Didomi reports that it is ready.
     */
    private static MutableLiveData<Event<Boolean>> isReadyLiveData;
    private static UserRepository repository;
    private static SharedPreferences sharedPreferences;

    /**
     * Adds the given purposes and vendors to the current consent without dropping any already
     * granted. Each id is moved from the refused set to the granted set, and the full status is
     * written back with empty sets in the other four arguments. For example, granted {a} and
     * refused {b, c} with purposeIdList [b] become granted {a, b} and refused {c}. If Didomi is
     * not ready it only logs.
     */
    public static void authorize(List<String> purposeIdList, List<String> vendorIdList) {

        try {
            UserStatus userStatus = Didomi.getInstance().getUserStatus();
            // Copied into new HashSets so they can be edited here before being written back.
            Set<String> grantedPurposeIds = new HashSet<>(userStatus.getPurposes().getConsent().getEnabled());
            Set<String> refusedPurposeIds = new HashSet<>(userStatus.getPurposes().getConsent().getDisabled());
            Set<String> grantedVendorIds = new HashSet<>(userStatus.getVendors().getConsent().getEnabled());
            Set<String> refusedVendorIds = new HashSet<>(userStatus.getVendors().getConsent().getDisabled());
            for (String purposeId : purposeIdList) {
                refusedPurposeIds.remove(purposeId);
                grantedPurposeIds.add(purposeId);
            }
            for (String vendorId : vendorIdList) {
                refusedVendorIds.remove(vendorId);
                grantedVendorIds.add(vendorId);
            }
            Didomi.getInstance().setUserStatus(grantedPurposeIds,
                    refusedPurposeIds,
                    new HashSet<>(),
                    new HashSet<>(),
                    grantedVendorIds,
                    refusedVendorIds,
                    new HashSet<>(),
                    new HashSet<>());
        } catch (DidomiNotReadyException exception) {
            Log.w(exception.getMessage());
        }
    }

    /**
     * Grants all consent in a single setUserStatus call; if Didomi is not ready it only logs.
     */
    public static void authorizeAll() {

        try {
            Didomi.getInstance().setUserStatus(true, true, true, true);
        } catch (DidomiNotReadyException exception) {
            Log.w(exception.getMessage());
        }
    }

    /**
     * Returns false as soon as a listed purpose is in the refused set. A purpose that is neither
     * granted nor refused counts as enabled, and when Didomi is not ready the result is true.
     */
    private static boolean checkIfAllPurposesAreEnabled(List<String> purposeIdList) {

        try {
            Set<String> refusedPurposesIds = Didomi.getInstance().getUserStatus().getPurposes().getConsent().getDisabled();

            for (String purposeId : purposeIdList) {
                if (refusedPurposesIds.contains(purposeId)) {
                    return false;
                }
            }
        } catch (DidomiNotReadyException exception) {
            Log.w(exception.getMessage());
        }
        return true;
    }

    public static void forceShowDidomi(AppCompatActivity activity) {

        try {
            Didomi.getInstance().forceShowNotice(activity);
        } catch (DidomiNotReadyException exception) {
            Log.w(exception.getMessage());
        }
    }

    /**
     * Returns the stored TCF string, or an empty string when nothing is stored.
     */
    private static String getConsentString() {

        String consentString = sharedPreferences.getString(IAB_CONSENT_TCF_V2_PREFERENCES_KEY, "");

        if (!StringUtils.isEmpty(consentString)) {
            return consentString;
        }

        return "";
    }

    /**
     * Null when Didomi is not ready; that null is posted and stored in UserAuthorisation as it is.
     */
    private static String getJavascriptForWebview() {

        String javascript = null;
        try {
            javascript = Didomi.getInstance().getJavaScriptForWebView();
        } catch (DidomiNotReadyException exception) {
            Log.w(exception.getMessage());
        }
        return javascript;
    }

    /**
     * Sets the static repository, preferences and LiveData objects that every other method relies
     * on, then starts Didomi. Any exception, including a failed Didomi initialisation, is logged
     * and not rethrown.
     */
    public static void initialize(BaseApplication application, UserRepository mRepository) {

        try {
            repository = mRepository;
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application);
            isReadyLiveData = new MutableLiveData<>();
            consentJavaScriptLiveData = new MediatorLiveData<>();
            adPurposesAuthorizedLiveData = new MediatorLiveData<>();

            Didomi.getInstance().initialize(application, new DidomiInitializeParameters(ApplicationData.getDidomiApiKey()));
            // Agreeing from the notice or from the preferences clears the stored opt-out first.
            // Any consent change rebuilds authorisation with isInit false, so OneSignal also
            // receives the new consent.
            Didomi.getInstance().addEventListener(new EventListener() {

                @Override
                public void noticeClickAgree(@NonNull NoticeClickAgreeEvent event) {

                    resetUserOptOut();
                    super.noticeClickAgree(event);
                }

                @Override
                public void noticeClickMoreInfo(@NonNull NoticeClickMoreInfoEvent event) {

                    try {
                        // Tags the settings screen only when the more-info click has actually
                        // opened Didomi's preferences.
                        if (Didomi.getInstance().isPreferencesVisible()) {
                            AnalyticsHelper.tagRgpdSettingsScreen();
                        }
                    } catch (DidomiNotReadyException exception) {
                        Log.w(exception.getMessage());
                    }
                }

                @Override
                public void preferencesClickAgreeToAll(@NonNull PreferencesClickAgreeToAllEvent event) {

                    resetUserOptOut();
                    super.preferencesClickAgreeToAll(event);
                }

                @Override
                public void consentChanged(@NonNull ConsentChangedEvent event) {
                    modifyUserAuthorization(false, application);
                }
            });

            // Authorisation is rebuilt with isInit true, which skips sharing with OneSignal.
            // Readiness is posted only afterwards, so observers find SessionData already filled.
            Didomi.getInstance().onReady(() -> {
                modifyUserAuthorization(true, application);
                isReadyLiveData.postValue(new Event<>(true));
            });
        } catch (Exception exception) {
            Log.w(exception.getMessage());
        }
    }

    private static boolean isAppsFlyerAuthorized() {

        return isVendorAuthorized(APPSFLYER_VENDOR_KEY);
    }

    private static boolean isChartbeatAuthorized() {

        return isVendorAuthorized(CHARTBEAT_VENDOR_KEY);
    }

    private static boolean isDigitekaAuthorized() {

        return isVendorAuthorized(DIGITEKA_VENDOR_KEY);
    }

    private static boolean isFacebookAuthorized() {

        return isVendorAuthorized(FACEBOOK_VENDOR_KEY);
    }

    private static boolean isGoogleAdsAuthorized() {

        return isVendorAuthorized(GOOGLE_ADS_VENDOR_KEY);
    }

    private static boolean isGoogleAnalyticsAuthorized() {

        return isVendorAuthorized(GOOGLE_ANALYTICS_VENDOR_KEY);
    }

    private static boolean isGoogleSignInAuthorized() {

        return isVendorAuthorized(GOOGLE_SIGNIN_VENDOR_KEY);
    }

    private static boolean isOneSignalAuthorized() {

        return isVendorAuthorized(ONESIGNAL_VENDOR_KEY);
    }

    private static boolean isPooolAuthorized() {

        return isVendorAuthorized(POOOL_VENDOR_KEY);
    }

    private static boolean isSmartAuthorized() {

        return isVendorAuthorized(SMART_VENDOR_KEY);
    }

    private static boolean isTeadsAuthorized() {

        return isVendorAuthorized(TEADS_VENDOR_KEY);
    }

    /**
     * True only when the key is in the vendors' global enabled consent; an empty key or a Didomi
     * that is not ready gives false.
     */
    private static boolean isVendorAuthorized(String key) {

        boolean isVendorAuthorized = false;

        try {
            if (!StringUtils.isEmpty(key)) {
                isVendorAuthorized = Didomi.getInstance().getUserStatus().getVendors().getGlobalConsent().getEnabled().contains(key);
            }
        } catch (DidomiNotReadyException exception) {
            Log.w(exception.getMessage());
        }

        return isVendorAuthorized;
    }

    private static boolean isWeboramaAuthorized() {

        return isVendorAuthorized(WEBORAMA_VENDOR_KEY);
    }

    private static boolean isXitiAuthorized() {

        return isVendorAuthorized(XITI_VENDOR_KEY);
    }

    /**
     * Rebuilds every consent-dependent setting from Didomi's current state. Flags used more than
     * once are read up front, while Smart, Teads, Digiteka, Xiti and Chartbeat are read inline.
     * SessionData is set before the helpers below run, and the final OneSignal step reads it back.
     */
    private static void modifyUserAuthorization(boolean isInit, Application application) {

        // The stored opt-out may be null; only a true value reaches analytics as opt-out.
        Boolean isOptOut = repository.checkIfUserIsOptOut();
        final boolean isAppsFlyerAuthorized = isAppsFlyerAuthorized();
        final boolean isGoogleAdsAuthorized = isGoogleAdsAuthorized();
        final boolean isGoogleAnalyticsAuthorized = isGoogleAnalyticsAuthorized();
        final boolean isGoogleSignInAuthorized = isGoogleSignInAuthorized();
        final boolean isOneSignalAuthorized = isOneSignalAuthorized();
        final boolean isWeboramaAuthorized = isWeboramaAuthorized();
        final boolean isFacebookAuthorized = isFacebookAuthorized();
        final boolean isPooolAuthorized = isPooolAuthorized();
        String javascript = getJavascriptForWebview();
        consentJavaScriptLiveData.postValue(javascript);
        // The purpose check is posted only once setAdPurposeIdList has supplied a list.
        if (adPurposeIdList != null) {
            adPurposesAuthorizedLiveData.postValue(checkIfAllPurposesAreEnabled(adPurposeIdList));
        }
        final UserAuthorisation userAuthorisation = new UserAuthorisation(isGoogleAdsAuthorized,
                isGoogleSignInAuthorized,
                isOneSignalAuthorized,
                isWeboramaAuthorized,
                isSmartAuthorized(),
                isTeadsAuthorized(),
                isDigitekaAuthorized(),
                isXitiAuthorized(),
                isFacebookAuthorized,
                isPooolAuthorized,
                javascript,
                getConsentString());
        SessionData.setUserAuthorisation(userAuthorisation);

        AppsFlyerAnalyticsHelper.setUserConsent(application, isAppsFlyerAuthorized);

        AnalyticsHelper.setUserConsent(application, isGoogleAnalyticsAuthorized, isXitiAuthorized(), isChartbeatAuthorized(), isWeboramaAuthorized, isOptOut != null && isOptOut);

        // Ads are consented only when both Google Ads and Smart are authorised, the same pair the
        // ad loader checks in SessionData.
        AdHelper.setUserConsent(application, isGoogleAdsAuthorized && isSmartAuthorized());

        BaseApplication.getApplication().getGoogleSignInHelper().setUserConsent(application, isGoogleSignInAuthorized);

        BaseApplication.getApplication().getUserTagManagerHelper().invalidateCacheAndRefresh();

        // The Facebook SDK is initialised only with Facebook consent and when external sign-in is
        // to be displayed.
        if (isFacebookAuthorized && ApplicationData.shouldExternalSignInBeDisplayed()) {
            FacebookSdk.sdkInitialize(application);
        }

        AdIdUtils.updateUserAdId();

        // Consent goes to OneSignal only on later changes, not on the ready callback.
        if (!isInit) {
            OneSignalHelper.shareConsent(SessionData.getUserAuthorisation().isOneSignalTrackingAuthorised());
        }
    }

    /**
     * Stores false as the user's opt-out and passes false with the current Xiti consent to
     * AnalyticsHelper.setXitiMode.
     */
    private static void resetUserOptOut() {

        repository.storeIfUserIsOptOut(false);
        AnalyticsHelper.setXitiMode(false, isXitiAuthorized());
    }

    /**
     * Keeps the list for later consent changes and posts its current state at once. The LiveData
     * must already exist, so initialize has to run first.
     */
    public static void setAdPurposeIdList(List<String> purposeIdList) {

        adPurposeIdList = purposeIdList;
        adPurposesAuthorizedLiveData.postValue(checkIfAllPurposesAreEnabled(purposeIdList));
    }

    /**
     * Grants the OneSignal vendor and every purpose it declares, leaving other consent as it is,
     * in the same way as authorize. If Didomi is not ready it only logs.
     */
    public static void setOneSignalConsent() {

        try {
            UserStatus userStatus = Didomi.getInstance().getUserStatus();
            Set<String> grantedPurposeIds = new HashSet<>(userStatus.getPurposes().getConsent().getEnabled());
            Set<String> refusedPurposeIds = new HashSet<>(userStatus.getPurposes().getConsent().getDisabled());
            Set<String> grantedVendorIds = new HashSet<>(userStatus.getVendors().getConsent().getEnabled());
            Set<String> refusedVendorIds = new HashSet<>(userStatus.getVendors().getConsent().getDisabled());
            Vendor vendor = Didomi.getInstance().getVendor(ONESIGNAL_VENDOR_KEY);
            for (String purposeId : vendor.getPurposeIds()) {
                refusedPurposeIds.remove(purposeId);
                grantedPurposeIds.add(purposeId);
            }
            refusedVendorIds.remove(vendor.getId());
            grantedVendorIds.add(vendor.getId());
            Didomi.getInstance().setUserStatus(grantedPurposeIds, refusedPurposeIds, new HashSet<>(), new HashSet<>(), grantedVendorIds, refusedVendorIds, new HashSet<>(), new HashSet<>());
        } catch (DidomiNotReadyException exception) {
            Log.w(exception.getMessage());
        }
    }

    /**
     * Opens Didomi's preferences and tags the settings screen only if they are then visible.
     */
    public static void showDidomiPreferences(AppCompatActivity activity) {

        try {
            Didomi.getInstance().showPreferences(activity);
            if (Didomi.getInstance().isPreferencesVisible()) {
                AnalyticsHelper.tagRgpdSettingsScreen();
            }
        } catch (DidomiNotReadyException exception) {
            Log.w(exception.getMessage());
        }
    }

    public static LiveData<Boolean> adPurposesAuthorizedLiveData() {
        return adPurposesAuthorizedLiveData;
    }

    public static LiveData<String> getConsentJavaScriptLiveData() {
        return consentJavaScriptLiveData;
    }

    /**
     * Emits once Didomi is ready; it is null if initialize has not run.
     */
    public static LiveData<Event<Boolean>> hasBeenInitialized() {
        return isReadyLiveData;
    }

    /**
     * Hands the activity to Didomi's setupUI.
     */
    public static void setUpNotice(AppCompatActivity activity) {
        Didomi.getInstance().setupUI(activity);
    }
}
