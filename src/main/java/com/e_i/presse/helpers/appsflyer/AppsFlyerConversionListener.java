/*
 * Passes the deep link found in app-open attribution data to the subclass's
 * handleAppsFlyerDeepLink, and does nothing on conversion data or on either failure callback.
 */
package com.e_i.presse.helpers.appsflyer;

import androidx.annotation.NonNull;

import com.e_i.presse.core.utils.StringUtils;

import java.util.Map;

public abstract class AppsFlyerConversionListener implements com.appsflyer.AppsFlyerConversionListener {

    private static final String DEEPLINK_KEY = "af_dp";

    /**
     * Only data holding the af_dp key goes further, and handleDeepLink then drops a null or empty
     * value.
     */
    @Override
    public void onAppOpenAttribution(Map<String, String> attributionData) {
        if (attributionData.containsKey(DEEPLINK_KEY)) {
            handleDeepLink(attributionData.get(DEEPLINK_KEY));
        }
    }

    @Override
    public void onAttributionFailure(String s) {

    }

    @Override
    public void onConversionDataFail(String s) {

    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> map) {

    }

    private void handleDeepLink(String deepLink) {
        if (!StringUtils.isEmpty(deepLink)) {
            handleAppsFlyerDeepLink(deepLink);
        }
    }

    public abstract void handleAppsFlyerDeepLink(@NonNull String deepLink);
}
