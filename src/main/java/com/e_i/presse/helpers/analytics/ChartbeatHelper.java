/*
 * Reports screen views and user state to Chartbeat through static calls that do nothing until the
 * user has consented and the tracker is set up. setUserConsent sets up the tracker once, on the
 * first consent; withdrawing consent later only blocks further calls. Each track*Screen method
 * picks a relative URL and a title, and most of them turn AnalyticsDimensions into a list of
 * sections. All of them end in the three-argument trackScreen, which makes the URL absolute, sends
 * the view and the sections, and stores the URL in lastScreen for trackUserLeftApp.
 */
package com.e_i.presse.helpers.analytics;

import android.content.Context;
import android.net.Uri;

import com.chartbeat.androidsdk.Tracker;
import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.menu.ContentTypeFilter;
import com.e_i.presse.businessmodel.newspaper.DatedEdition;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.utils.ContentUtils;
import com.e_i.presse.view.utils.DateToStringUtils;
import com.e_i.presse.view.utils.NavigationUtils;

import java.util.ArrayList;
import java.util.Collection;

class ChartbeatHelper {
    private static final String HOME_RELATIVE_URL = "/";
    /**
     * The two placeholders take the edition code and its compact UTC publication date.
     */
    private static final String EVDARIX_RELATIVE_URL = "/liseuse/%s/%s";
    private static final String KIOSK_RELATIVE_URL = "/liseuse/editions-numeriques";
    private static final String MYNEWS_RELATIVE_URL = "/mes-actus";

    private static final String TIMELINE_TITLE = "Fil info";
    /**
     * The two placeholders take the edition label and its publication date with day name.
     */
    private static final String EVDARIX_TITLE = "%s - %s";
    private static final String KIOSK_TITLE = "Les Editions Numériques";
    private static final String VIDEO_TITLE = "Vidéos";
    private static final String DIAPORAMA_TITLE = "Diaporamas";
    private static final String MYNEWS_TITLE = "Mes Actus";

    private static final String ANALYTICS_DIMENSION_TITLE_KEY = "title";
    /**
     * Keys looked up in AnalyticsDimensions. The title key overrides a content title, and the
     * others feed sections and list titles.
     */
    private static final String ANALYTICS_DIMENSION_THEME_KEY = "15";
    private static final String ANALYTICS_DIMENSION_KEYWORDS_KEY = "17";
    private static final String ANALYTICS_DIMENSION_CURRENT_EDITION_KEY = "43";
    private static final String ANALYTICS_DIMENSION_RESERVED_ARTICLE_KEY = "25";
    /**
     * Compared with equals, so only this exact, case-sensitive value adds the subscriber section.
     */
    private static final String ANALYTICS_DIMENSION_RESERVED_ARTICLE_YES_VALUE = "Oui";
    private static final String RESERVED_ARTICLE_SECTION = "Article Abonné";

    private static boolean hasConsent = false;
    private static boolean wasInitialized = false;
    /**
     * Absolute URL of the last tracked screen; null until trackScreen first sends a view.
     */
    private static String lastScreen = null;

    public ChartbeatHelper() {
    }

    public static void doNotTrackScreen() {
        if (hasConsent && wasInitialized) {
            // Pauses tracking for screens that should not be counted; no call is made without
            // consent and setup.
            Tracker.pauseTracker();
        }
    }

    private static String getTitleFromDimensionsAndUrl(String url, AnalyticsDimensions analyticsDimensions) {
        // The default title comes from the URL keyword. A non-empty keywords dimension replaces it
        // whole with quotes removed, so "Sport;Foot" stays "Sport;Foot" here.
        String title = ContentUtils.getKeywordFromRelativeUrl(url);
        if (analyticsDimensions != null && analyticsDimensions.containsKey(ANALYTICS_DIMENSION_KEYWORDS_KEY)
                && !StringUtils.isEmpty(analyticsDimensions.get(ANALYTICS_DIMENSION_KEYWORDS_KEY))) {
            title = processString(analyticsDimensions.get(ANALYTICS_DIMENSION_KEYWORDS_KEY));
        }
        return title;
    }

    private static Collection<String> getSections(AnalyticsDimensions analyticsDimensions) {
        // Sections are added in this order: theme, each keyword, current edition, subscriber
        // marker. Null dimensions give an empty list.
        Collection<String> sections = new ArrayList<>();

        if (analyticsDimensions != null) {
            if (analyticsDimensions.containsKey(ANALYTICS_DIMENSION_THEME_KEY)
                    && !StringUtils.isEmpty(analyticsDimensions.get(ANALYTICS_DIMENSION_THEME_KEY))) {
                sections.add(processString(analyticsDimensions.get(ANALYTICS_DIMENSION_THEME_KEY)));
            }

            if (analyticsDimensions.containsKey(ANALYTICS_DIMENSION_KEYWORDS_KEY)
                    && !StringUtils.isEmpty(analyticsDimensions.get(ANALYTICS_DIMENSION_KEYWORDS_KEY))) {
                // For example, "Sport;Foot" adds "Sport" then "Foot". String.split drops trailing
                // empty pieces but keeps empty pieces between separators.
                String[] splittedArray = analyticsDimensions.get(ANALYTICS_DIMENSION_KEYWORDS_KEY).split(";");
                for (String splitElement : splittedArray) {
                    sections.add(processString(splitElement));
                }
            }

            if (analyticsDimensions.containsKey(ANALYTICS_DIMENSION_CURRENT_EDITION_KEY)
                    && !StringUtils.isEmpty(analyticsDimensions.get(ANALYTICS_DIMENSION_CURRENT_EDITION_KEY))) {
                sections.add(processString(analyticsDimensions.get(ANALYTICS_DIMENSION_CURRENT_EDITION_KEY)));
            }

            if (analyticsDimensions.containsKey(ANALYTICS_DIMENSION_RESERVED_ARTICLE_KEY) && analyticsDimensions.get(ANALYTICS_DIMENSION_RESERVED_ARTICLE_KEY).equals(ANALYTICS_DIMENSION_RESERVED_ARTICLE_YES_VALUE)) {
                sections.add(RESERVED_ARTICLE_SECTION);
            }
        }

        return sections;
    }

    private static String processString(String param) {
        if (!StringUtils.isEmpty(param)) {
            // Removes every double-quote character anywhere in the string, so a quoted Paris
            // becomes Paris. Null and empty input come back unchanged.
            return param.replace("\"", "");
        }
        return param;
    }

    private static void initialize(final Context context) {
        // Debug output is switched off before setup.
        Tracker.DEBUG_MODE = false;

        Tracker.setupTracker(ApplicationData.getChartbeatApiKey(),
                NavigationUtils.getDomainOfWebsite(),
                context);
        // Every session starts anonymous; trackUserConnected and trackUserSubscribed change this
        // later.
        Tracker.setUserAnonymous();
        // Set only after setup returns. An exception from setupTracker propagates to
        // setUserConsent and leaves this false.
        wasInitialized = true;
    }

    public static void setUserConsent(final Context context, boolean consent) {
        hasConsent = consent;

        // Nothing is torn down when consent is withdrawn; the hasConsent checks stop later calls.
        if (consent && !wasInitialized) {
            initialize(context);
        }
    }

    public static void tagUserInteraction() {
        if (hasConsent && wasInitialized) {
            Tracker.userInteracted();
        }
    }

    public static void trackContentDetailScreen(ContentBase content) {
        if (content != null) {
            AnalyticsDimensions analyticsDimensions = content.getDimensions();

            String title = content.getTitle();
            // The title dimension wins whenever the key is present, even if its value is empty.
            if (analyticsDimensions != null && analyticsDimensions.containsKey(ANALYTICS_DIMENSION_TITLE_KEY)) {
                title = analyticsDimensions.get(ANALYTICS_DIMENSION_TITLE_KEY);
            }
            trackScreen(content.getRelativeUrl(), title, analyticsDimensions);
        }
    }

    public static void trackHomeScreen(AnalyticsDimensions analyticsDimensions, String mediaplazaFilters) {
        // The filters string is sent as the page title for the home URL.
        trackScreen(HOME_RELATIVE_URL, mediaplazaFilters, analyticsDimensions);
    }

    public static void trackKioskScreen() {
        // No dimensions are passed here, so the view goes out with an empty section list.
        trackScreen(KIOSK_RELATIVE_URL, KIOSK_TITLE);
    }

    public static void trackContentListScreen(String relativeUrl, AnalyticsDimensions analyticsDimensions) {
        String title = getTitleFromDimensionsAndUrl(relativeUrl, analyticsDimensions);
        trackScreen(relativeUrl, title, analyticsDimensions);
    }

    public static void trackLastContentScreen(ContentTypeFilter currentContentTypeFilter, String keywordRelativeUrl, AnalyticsDimensions analyticsDimensions) {
        String title = getTitleFromDimensionsAndUrl(keywordRelativeUrl, analyticsDimensions);

        // Gallery and video format pages get a fixed title
        if (currentContentTypeFilter == ContentTypeFilter.GALLERY && keywordRelativeUrl.equals(ApplicationData.getFormatImageKeywordRelativeUrl())) {
            // The fixed title applies only when the URL equals the configured format URL for that
            // filter. Other gallery or video lists keep the keyword title.
            title = DIAPORAMA_TITLE;
        } else if (currentContentTypeFilter == ContentTypeFilter.VIDEO && keywordRelativeUrl.equals(ApplicationData.getFormatVideoKeywordRelativeUrl())) {
            title = VIDEO_TITLE;
        }

        trackScreen(keywordRelativeUrl, title, analyticsDimensions);
    }

    public static void trackTimelineScreen(String keywordRelativeUrl, AnalyticsDimensions analyticsDimensions) {
        trackScreen(keywordRelativeUrl, TIMELINE_TITLE, analyticsDimensions);
    }

    public static void trackEvdarixScreen(DatedEdition datedEdition) {
        // Both the dated edition and its edition must be present; otherwise nothing is tracked.
        if (datedEdition != null && datedEdition.getEdition() != null) {
            String relativeUrl = String.format(
                    EVDARIX_RELATIVE_URL,
                    datedEdition.getEdition().getCode(),
                    DateToStringUtils.getCompactDateUtcFormat(datedEdition.getPublicationDate()));
            String title = String.format(
                    EVDARIX_TITLE,
                    datedEdition.getEdition().getLabel(),
                    DateToStringUtils.getDateWithDayNameUtcFormat(datedEdition.getPublicationDate()));

            // Edition screens carry no dimensions, so no sections are sent.
            trackScreen(relativeUrl, title);
        }
    }

    public static void trackMyNewsScreen(AnalyticsDimensions analyticsDimensions) {
        trackScreen(MYNEWS_RELATIVE_URL, MYNEWS_TITLE, analyticsDimensions);
    }

    public static void trackUserConnected() {
        if (hasConsent && wasInitialized) {
            Tracker.setUserLoggedIn();
        }
    }

    public static void trackUserSubscribed() {
        if (hasConsent && wasInitialized) {
            Tracker.setUserPaid();
        }
    }

    public static void trackUserDisconnected() {
        if (hasConsent && wasInitialized) {
            Tracker.setUserAnonymous();
        }
    }

    public static void trackUserLeftApp() {
        // Needs a previously tracked screen; the stored absolute URL matches what trackView
        // received.
        if (hasConsent && wasInitialized && !StringUtils.isEmpty(lastScreen)) {
            Tracker.userLeftView(lastScreen);
        }
    }

    private static void trackScreen(String relativeUrl, String title) {
        // Sends an empty section list for screens without dimensions.
        trackScreen(relativeUrl, title, new ArrayList<String>());
    }

    private static void trackScreen(String relativeUrl, String title, AnalyticsDimensions analyticsDimensions) {
        trackScreen(relativeUrl, title, getSections(analyticsDimensions));
    }

    private static void trackScreen(String relativeUrl, String title, Collection<String> sections) {
        // A null or empty URL skips tracking and leaves lastScreen as it was.
        if (hasConsent && wasInitialized && !StringUtils.isEmpty(relativeUrl)) {
            String url = relativeUrl;
            // Only URLs without a scheme get the website base prefixed, so "/mes-actus" becomes
            // the base URL plus "/mes-actus". Absolute URLs pass through unchanged.
            if (Uri.parse(url).isRelative()) {
                url = ApplicationData.getWebsiteBaseUrl() + url;
            }

            // Uses the application context rather than a caller's, so no screen context is needed.
            Tracker.trackView(BaseApplication.getApplication().getApplicationContext(), url, title);
            Tracker.setSections(sections);

            // Stored after both tracker calls so that trackUserLeftApp reports the same URL that
            // trackView received.
            lastScreen = url;
        }
    }
}
