/*
 * Checks and clears the user's session through the shared cookie manager, using the cookies stored
 * for the JSON web-service base URL.
 */
package com.e_i.presse.utils;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.core.utils.StringUtils;
import com.ei.utils.EiCookieManager;

/**
 * Utility methods about the current application device
 */
public class DeviceUtils {

    public static void handleUserDisconnection(){
        // Cookies are removed only when some are stored, and any exception is swallowed, so the
        // call never fails for its caller.
        try {
            if (!StringUtils.isEmpty(EiCookieManager.INSTANCE.getCookies(ApplicationData.getJsonWebserviceBaseUrl())))
                EiCookieManager.INSTANCE.removeAllCookies();
        } catch (Exception igE){}
    }

    public static boolean isUserAuthenticated(){
        // True only when the stored cookie string holds the session cookie with a value; a bare or
        // missing one gives false.
        String cookies = EiCookieManager.INSTANCE.getCookies(ApplicationData.getJsonWebserviceBaseUrl());

        return !StringUtils.isEmpty(cookies)
                && (CookieUtils.getUserStateFromRequestHeader(cookies) == CookieUtils.UserState.AUTHENTICATED);
    }

    public static boolean isUserConnected(){
        String cookies = EiCookieManager.INSTANCE.getCookies(ApplicationData.getJsonWebserviceBaseUrl());

        return !StringUtils.isEmpty(cookies)
                && (CookieUtils.getUserStateFromRequestHeader(cookies) == CookieUtils.UserState.AUTHENTICATED);
    }

}
