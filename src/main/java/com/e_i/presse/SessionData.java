package com.e_i.presse;

import android.location.Location;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.e_i.presse.businessmodel.UserAuthorisation;
import com.e_i.presse.helpers.dfpads.AdSpacing;

/**
 * What the application knows of the current session, in memory: the user's state and consent, the launch kind and the
 * advertising identifiers. BaseApplication fills it at start.
 */
public final class SessionData {

    public static AdSpacing adSpacing;
    public static UserAuthorisation userAuthorisation;
    public static boolean isUserAuthenticated;
    private static boolean isFirstLaunch;
    private static boolean isFirstLaunchOfUpdate;
    private static boolean onBoardingHasBeenDisplayed;
    private static final MutableLiveData<Boolean> hasUserReducedConsentForceRecollectionView = new MutableLiveData<>(false);
    private static boolean hasUserPurchasedInAppInThisSession;
    private static String userAdIdForSmart;
    private static String userAdIdForDigiteka;
    private static String inAppPurchaseCurrency;
    private static Location lastKnownLocation;

    private SessionData() {
    }

    public static AdSpacing getAdSpacing() {
        return adSpacing;
    }

    public static void setAdSpacing(AdSpacing adSpacing) {
        SessionData.adSpacing = adSpacing;
    }

    public static UserAuthorisation getUserAuthorisation() {
        return userAuthorisation;
    }

    public static void setUserAuthorisation(UserAuthorisation userAuthorisation) {
        SessionData.userAuthorisation = userAuthorisation;
    }

    public static boolean isUserAuthenticated() {
        return isUserAuthenticated;
    }

    public static void setIsUserAuthenticated(boolean isUserAuthenticated) {
        SessionData.isUserAuthenticated = isUserAuthenticated;
    }

    public static boolean isFirstLaunch() {
        return isFirstLaunch;
    }

    public static void setIsFirstLaunch(boolean isFirstLaunch) {
        SessionData.isFirstLaunch = isFirstLaunch;
    }

    public static boolean isFirstLaunchOfUpdate() {
        return isFirstLaunchOfUpdate;
    }

    public static void setIsFirstLaunchOfUpdate(boolean isFirstLaunchOfUpdate) {
        SessionData.isFirstLaunchOfUpdate = isFirstLaunchOfUpdate;
    }

    public static boolean onBoardingHasBeenDisplayed() {
        return onBoardingHasBeenDisplayed;
    }

    public static void setOnBoardingHasBeenDisplayed(boolean onBoardingHasBeenDisplayed) {
        SessionData.onBoardingHasBeenDisplayed = onBoardingHasBeenDisplayed;
    }

    public static LiveData<Boolean> hasUserReducedConsentForceRecollectionView() {
        return hasUserReducedConsentForceRecollectionView;
    }

    public static void setHasUserReducedConsentForceRecollectionView(boolean hasUserReducedConsentForceRecollectionView) {
        SessionData.hasUserReducedConsentForceRecollectionView.postValue(hasUserReducedConsentForceRecollectionView);
    }

    public static boolean hasUserPurchasedInAppInThisSession() {
        return hasUserPurchasedInAppInThisSession;
    }

    public static void setHasUserPurchasedInAppInThisSession(boolean hasUserPurchasedInAppInThisSession) {
        SessionData.hasUserPurchasedInAppInThisSession = hasUserPurchasedInAppInThisSession;
    }

    public static void setUserAdIdForSmart(String userAdIdForSmart) {
        SessionData.userAdIdForSmart = userAdIdForSmart;
    }

    public static String getUserAdIdForDigiteka() {
        return userAdIdForDigiteka;
    }

    public static void setUserAdIdforDigiteka(String userAdIdForDigiteka) {
        SessionData.userAdIdForDigiteka = userAdIdForDigiteka;
    }

    public static String getInAppPurchaseCurrency() {
        return inAppPurchaseCurrency;
    }

    public static Location getLastKnownLocation() {
        return lastKnownLocation;
    }
}
