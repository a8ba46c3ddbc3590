/*
 * Sends AppsFlyer events only after the user consents and the SDK has started. setUserConsent
 * stores the consent and starts the SDK the first time consent is given, provided an AppsFlyer key
 * is configured. It then turns user anonymization on when consent is withdrawn and off when
 * consent is granted. Every public log method goes through logEvent, which drops the event unless
 * consent, initialization, a context and a non-empty event name are all present. State lives in
 * static fields shared by all callers.
 */
package com.e_i.presse.helpers.analytics;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.e_i.presse.ApplicationData;
import com.e_i.presse.SessionData;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.appsflyer.AppsFlyerConversionListener;
import com.e_i.presse.view.utils.NavigationUtils;
import com.ei.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerAnalyticsHelper {
    private static final String INAPP_PURCHASE_SCREEN = "InAppPurchaseScreen";
    private static final String QUANTITY = "1";
    private static boolean hasConsent = false;
    private static boolean wasInitialized = false;
    /**
     * Deep links this listener receives are opened through NavigationUtils with the application.
     */
    private static AppsFlyerConversionListener appsFlyerConversionListener = null;

    private static void initialize(final Application application) {
        // With no key configured, wasInitialized stays false, so every event and anonymization
        // call does nothing.
        if (!StringUtils.isEmpty(ApplicationData.getAppsFlyerKey())) {
            try {
                appsFlyerConversionListener = new AppsFlyerConversionListener() {
                    @Override
                    public void handleAppsFlyerDeepLink(@NonNull String deeplink) {
                        NavigationUtils.openUrl(application, deeplink);
                    }
                };

                AppsFlyerLib.getInstance().init(ApplicationData.getAppsFlyerKey(),
                        appsFlyerConversionListener,
                        application.getApplicationContext());
                AppsFlyerLib.getInstance().start(application);
                AppsFlyerLib.getInstance().setDebugLog(false);
                // Starts anonymized; setUserConsent(true) calls anonymizeUser(false) right after
                // this returns.
                AppsFlyerLib.getInstance().anonymizeUser(true);

                wasInitialized = true;
            } catch (Exception e) {
                Log.wWithTag(e, "AppsFlyers initialization");
                // Left false so that a later setUserConsent(true) retries initialization.
                wasInitialized = false;
            }
        }
    }

    public static void logAccountCreation(Context context) {
        logEvent(context, "af_complete_registration", null);
    }

    public static void logAccountLogin(Context context) {
        logEvent(context, "af_login", null);
    }

    private static void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (hasConsent && wasInitialized && context != null && !StringUtils.isEmpty(eventName)) {
            try {
                // SDK exceptions are logged as warnings and never reach the caller.
                AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues);
            } catch (Exception e) {
                Log.w(e);
            }
        }
    }

    private static void setAnonymisationOfUserData(boolean shouldDeviceTrackingBeDisabled) {
        if (wasInitialized) {
            try {
                AppsFlyerLib.getInstance().anonymizeUser(shouldDeviceTrackingBeDisabled);
            } catch (Exception e) {
                Log.w(e);
            }
        }
    }

    public static void setUserConsent(final Application application, boolean consent) {
        hasConsent = consent;

        // Initialization happens once. Withdrawing consent leaves the SDK started, and hasConsent
        // then blocks events.
        if (consent && !wasInitialized) {
            initialize(application);
        }

        // Runs after initialization so the call reaches a started SDK. For example, passing false
        // on a started SDK anonymizes the user.
        setAnonymisationOfUserData(!consent);
    }

    public static void logProposedInAppPurchase(Context context) {
        // Double-brace initialization builds an anonymous HashMap subclass holding one entry.
        logEvent(context, "af_content_view", new HashMap<String, Object>() {{
            put("af_content", INAPP_PURCHASE_SCREEN);
        }});
    }

    public static void logSuccessfulInAppPurchase(Context context, final Double price) {
        logEvent(context, "af_purchase", new HashMap<String, Object>() {{
            put("af_revenue", price);
            put("af_currency", SessionData.getInAppPurchaseCurrency());
            // Quantity is sent as the string "1", alongside the price and the session's currency.
            put("af_quantity", QUANTITY);
        }});
    }
}
