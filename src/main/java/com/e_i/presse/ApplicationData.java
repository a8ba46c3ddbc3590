package com.e_i.presse;

/**
 * The application's settings: webservice addresses, keys of the partners' SDKs and feature switches.
 * <p>
 * The backend's address is a setting of the machine the app runs on: the system property
 * {@value #BACKEND_URL_PROPERTY}, by default this machine's port 8080.
 */
public final class ApplicationData {

    public static final String BACKEND_URL_PROPERTY = "presse.backend.url";
    private static final String DEFAULT_BACKEND_URL = "http://localhost:8080";

    public static final String cityFilter = "54,55,57,88";
    public static final String xitiSiteIdKey = "600000";
    public static final String xitiCollectDomain = "logs.xiti.com";
    public static final String formatVideoKeywordRelativeUrl = "/videos";
    public static final String formatImageKeywordRelativeUrl = "/photos";
    public static final String formatPodcastKeywordRelativeUrl = "/podcasts";
    public static final String formatDesinfoxKeywordRelativeUrl = "/desinfox";
    public static final String formatLongFormatKeywordRelativeUrl = "/grands-formats";

    private ApplicationData() {
    }

    private static String getBackendUrl() {
        return System.getProperty(BACKEND_URL_PROPERTY, DEFAULT_BACKEND_URL);
    }

    // Webservices
    public static String getJsonWebserviceBaseUrl() {
        return getBackendUrl() + "/json/";
    }

    public static String getXmlWebserviceBaseUrl() {
        return getBackendUrl() + "/xml?";
    }

    public static String getWebsiteBaseUrl() {
        return getBackendUrl();
    }

    public static String getWebsiteWebserviceBaseUrl() {
        return getBackendUrl();
    }

    public static String getTermsAndConditionsUrl() {
        return getWebsiteBaseUrl() + "/conditions-generales-utilisation";
    }

    public static String getUnsubscribeFormURL() {
        return getWebsiteBaseUrl() + "/espace-client-app/resiliation";
    }

    public static String getWebserviceVersion() {
        return "3";
    }

    public static String getWebserviceToken() {
        return "presse-android";
    }

    public static String getShortCode() {
        return "ER";
    }

    public static String getApplicationVersion() {
        return String.valueOf(BuildConfig.VERSION_CODE);
    }

    public static String getApplicationVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static String getGsocApplicationKey() {
        return "presse-gsoc";
    }

    // Partners' SDKs
    public static String getOneSignalApplicationKey() {
        return "00000000-0000-0000-0000-000000000000";
    }

    public static String getDidomiApiKey() {
        return "presse-didomi";
    }

    public static String getAppsFlyerKey() {
        return "";
    }

    public static String getChartbeatApiKey() {
        return "presse-chartbeat";
    }

    public static String getWeboramaId() {
        return "0";
    }

    public static String getWeboramaAppName() {
        return "presse";
    }

    public static String getTaboolaPublisherId() {
        return "presse";
    }

    public static String getPooolId() {
        return "presse";
    }

    public static String getDigitekaAppMDTK() {
        return "00000000";
    }

    // Ads
    public static String getGoogleDfpApplicationKey() {
        return "/0000000/presse";
    }

    public static String getGoogleDfpMainScreenAdUnitSection() {
        return "accueil";
    }

    public static String getGoogleDfpDefaultSection() {
        return "actualite";
    }

    public static String getGoogleDfpDefaultKeyword() {
        return "actualite";
    }

    public static String getDfpEnvironment() {
        return "prod";
    }

    // Contents
    public static String getLiveNewsKeywordRelativeUrl() {
        return "/fil-info";
    }

    public static String getFormatVideoKeywordRelativeUrl() {
        return formatVideoKeywordRelativeUrl;
    }

    public static String getFormatImageKeywordRelativeUrl() {
        return formatImageKeywordRelativeUrl;
    }

    public static String getFormatPodcastKeywordRelativeUrl() {
        return formatPodcastKeywordRelativeUrl;
    }

    public static String getFormatDesinfoxKeywordRelativeUrl() {
        return formatDesinfoxKeywordRelativeUrl;
    }

    public static String getFormatLongFormatKeywordRelativeUrl() {
        return formatLongFormatKeywordRelativeUrl;
    }

    public static int getNumberOfContentsPerPage() {
        return 10;
    }

    public static int getNumberOfContentsInBlocks() {
        return 5;
    }

    public static int getMinimumNumberOfViews() {
        return 100;
    }

    // Features
    public static boolean isKioskFeatureActivated() {
        return true;
    }

    public static boolean isPurchaseFeatureActivated() {
        return true;
    }

    public static boolean isMyNewsScreenActivated() {
        return true;
    }

    public static boolean isCommentFeatureActivated() {
        return true;
    }

    public static boolean isTaboolaEnabled() {
        return true;
    }

    public static boolean isArticleAsEventActivated() {
        return true;
    }

    public static boolean shouldOnBoardingBeDisplayed() {
        return true;
    }

    public static boolean shouldCustomerAreaBeDisplayed() {
        return Boolean.getBoolean("presse.customer.area");
    }

    public static boolean shouldExternalSignInBeDisplayed() {
        return true;
    }

    public static boolean shouldLibraBeDisplayed() {
        return true;
    }

    public static boolean shouldGenericModuleBeDisplayed() {
        return true;
    }

    public static boolean shouldKioskFavoriteBeDisplayed() {
        return true;
    }

    public static boolean shouldDigitekaSmartPlayerBeDisplayed() {
        return false;
    }

    public static boolean shouldDisplayGroupOptinNewslettersText() {
        return true;
    }

    public static boolean qualificationModeEnabled() {
        return true;
    }
}
