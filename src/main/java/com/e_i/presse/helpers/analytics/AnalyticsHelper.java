package com.e_i.presse.helpers.analytics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import com.e_i.presse.businessmodel.ConnectionType;
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions;
import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.businessmodel.editorial.ListLink;
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentType;
import com.e_i.presse.businessmodel.editorial.history.HistorySettings;
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout;
import com.e_i.presse.businessmodel.menu.ContentTypeFilter;
import com.e_i.presse.businessmodel.newspaper.DatedEdition;
import com.e_i.presse.businessmodel.purchase.Product;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.suggestion.UserPath;

import java.util.Date;
import java.util.List;

/**
 * Static entry point that fans each screen or event tag out to the Piano, Chartbeat and Weborama
 * helpers. Each method decides which trackers receive the event. Methods with an empty body send
 * nothing to any tracker.
 */
public class AnalyticsHelper {
    /**
     * Dimension key paired with PSO_DIMENSION_VALUE in the External pour-sortir tags.
     */
    private static final String MAIN_THEME_DIMENSION = "15";
    private static final String PSO_DIMENSION_VALUE = "Pour Sortir";

    public static void setUserConsent(Context applicationContext, boolean gtmOptin, boolean xitiOptin, boolean chartbeatOptin, boolean weboramaOptin, boolean xitiOptOut) {
        // The opt-out flag goes first to match setXitiMode's own parameter order. Each tracker's
        // consent is set independently from its own flag, so one tracker's choice never affects
        // another.
        setXitiMode(xitiOptOut, xitiOptin);

        ChartbeatHelper.setUserConsent(applicationContext, chartbeatOptin);

        // Weborama consent depends only on its own flag. The ad id is set separately through
        // setUserAdId.
        WeboramaAnalyticsHelper.INSTANCE.setUserConsent(weboramaOptin);
    }

    /**
     * Tag the edition in use
     *
     * @param currentEdition edition to tag
     */
    public static void setUserEdition(String currentEdition) {
        // we tag the edition
        PianoAnalyticsHelper.INSTANCE.setUserEdition(currentEdition);
        // The edition name goes to Piano and Weborama. Chartbeat is not given the edition here.
        WeboramaAnalyticsHelper.INSTANCE.setEditionName(currentEdition);
    }

    /**
     * Tag the city search screen.
     */
    public static void tagCitiesScreen() {
        // we tag the cities screen
        PianoAnalyticsHelper.INSTANCE.tagCitySearchScreen();
        // Screens without their own Chartbeat tracking still call doNotTrackScreen, so every
        // screen tag reaches Chartbeat in some form. This pattern repeats through the settings and
        // account screens below.
        ChartbeatHelper.doNotTrackScreen();
    }

    /**
     * Tag a click on a generic module.
     *
     * @param moduleTitle  : title of module
     * @param buttonUrl    : url of the module button
     * @param buttonLabel  : label of the module button
     * @param position     : position in the list
     */
    public static void tagClickGenericModule(String moduleTitle, String buttonLabel, String buttonUrl, int position) {
        // we check if we have all the necessary data
        if (StringUtils.isEmpty(buttonLabel) || StringUtils.isEmpty(buttonUrl)) {
            // The label and URL are required; without either, the click is dropped. The module
            // title may be empty and is forwarded as is.
            return;
        }

        // we tag the module
        PianoAnalyticsHelper.INSTANCE.tagClickGenericModule(moduleTitle, buttonLabel, buttonUrl, position);
    }

    /**
     * Tag the connection/account creation screen.
     */
    public static void tagConnectionScreen() {
        // we tag the connection screen
        PianoAnalyticsHelper.INSTANCE.tagConnectionScreen();
        ChartbeatHelper.doNotTrackScreen();
    }

    /**
     * Tag the content detail screen.
     *
     * @param contentBase : content
     */
    public static void tagContentDetailScreen(ContentBase contentBase) {
        // we check if we have all the necessary data
        if (contentBase == null) {
            // A null content stops both trackers, so neither a Piano nor a Chartbeat view is
            // recorded.
            return;
        }

        // we tag the content detail screen
        PianoAnalyticsHelper.INSTANCE.tagContentDetailScreen(contentBase);
        // Both trackers receive the same content object, Piano first.
        ChartbeatHelper.trackContentDetailScreen(contentBase);
    }

    /**
     * Tag the content list screen.
     *
     * @param relativeUrl : content list url
     */
    public static void tagContentListScreen(String relativeUrl, PianoAnalyticProperties pianoAnalyticProperties, AnalyticsDimensions analyticsDimensions, int page) {
        // we check if we have all the necessary data
        if (StringUtils.isEmpty(relativeUrl)) {
            // An empty URL drops the whole screen tag for both trackers.
            return;
        }

        // we tag the content list screen
        PianoAnalyticsHelper.INSTANCE.tagContentListScreen(relativeUrl, pianoAnalyticProperties, analyticsDimensions, null, page);
        // Chartbeat receives only the URL and dimensions. The Piano properties and page number are
        // not part of its call.
        ChartbeatHelper.trackContentListScreen(relativeUrl, analyticsDimensions);
    }

    /**
     * Tag the customer area detail screen
     */
    public static void tagCustomerAreaScreen() {
        // we tag the screen
        PianoAnalyticsHelper.INSTANCE.tagProfileScreen();
        ChartbeatHelper.doNotTrackScreen();
    }

    /**
     * Tag the election setting screen
     */
    public static void tagElectionSettingsScreen(String context) {
        // we tag the screen
        PianoAnalyticsHelper.INSTANCE.tagElectionNotificationSettingsScreen(context);
        ChartbeatHelper.doNotTrackScreen();
    }

    /**
     * Tag the front page layout settings screen.
     */
    public static void tagFrontPageLayoutSettingsScreen() {
        // we tag the screen
        PianoAnalyticsHelper.INSTANCE.tagFrontPageSettingsScreen();
        ChartbeatHelper.doNotTrackScreen();
    }

    /**
     * Tag the history settings screen.
     */
    public static void tagHistorySettingsScreen() {
        // we tag the screen
        PianoAnalyticsHelper.INSTANCE.tagHistorySettingsScreen();
        ChartbeatHelper.doNotTrackScreen();
    }

    /**
     * Tag the in app message clicked.
     */
    public static void tagInAppMessageClicked(String id, String actionLabel) {
        // we check if we have all the necessary data
        if (StringUtils.isEmpty(id) || StringUtils.isEmpty(actionLabel)) {
            // Both the message id and the action label must be non-empty, or the click is not
            // tagged.
            return;
        }

        // we tag the screen
        PianoAnalyticsHelper.INSTANCE.tagInAppMessageClicked(id, actionLabel);
    }

    /**
     * Tag the in app purchase screen.
     */
    public static void tagInAppPurchaseScreen() {
        // we tag the screen
        PianoAnalyticsHelper.INSTANCE.tagInAppPurchaseScreen();
        ChartbeatHelper.doNotTrackScreen();
    }

    /**
     * Tag the in app settings screen.
     */
    public static void tagInAppSettingsScreen() {
        // we tag the screen
        PianoAnalyticsHelper.INSTANCE.tagInAppSettingsScreen();
        ChartbeatHelper.doNotTrackScreen();
    }

    /**
     * Tag the kiosk screen.
     */
    public static void tagKioskScreen() {
        // we tag the screen
        PianoAnalyticsHelper.INSTANCE.tagKioskScreen();
        // Unlike the settings screens, the kiosk has a real Chartbeat tracking call rather than
        // doNotTrackScreen.
        ChartbeatHelper.trackKioskScreen();
    }

    /**
     * Tag the LastContentListFragment screen
     */
    public static void tagLastContentListScreen(ContentTypeFilter contentTypeFilter, String screenRelativeUrl, PianoAnalyticProperties pianoAnalyticProperties, AnalyticsDimensions analyticsDimensions) {
        // we check if we have all the necessary data
        if (!StringUtils.isEmpty(screenRelativeUrl)) {
            // The Piano tag is sent only when the screen URL is non-empty. Chartbeat is called on
            // every path, including with a null or empty URL, so it must cope with that itself.
            PianoAnalyticsHelper.INSTANCE.tagLastContentListScreen(screenRelativeUrl, pianoAnalyticProperties, analyticsDimensions);
        }
        // we tag the screen
        ChartbeatHelper.trackLastContentScreen(contentTypeFilter, screenRelativeUrl, analyticsDimensions);
    }

    /**
     * Tag the lister by header the view (page HOME)
     *
     * @param frontPageUrl: frontPageUrl
     */
    public static void tagMainListScreen(String frontPageUrl, PianoAnalyticProperties pianoAnalyticProperties, AnalyticsDimensions analyticsDimensions, String title) {
        // we check if we have all the necessary data
        if (StringUtils.isEmpty(frontPageUrl)) {
            // An empty front page URL skips both the Piano and the Chartbeat home tags.
            return;
        }

        // we tag the main list view
        PianoAnalyticsHelper.INSTANCE.tagContentListScreen(frontPageUrl, pianoAnalyticProperties, analyticsDimensions, title, null);
        // The home screen goes to a separate Chartbeat call that takes the title instead of the
        // URL.
        ChartbeatHelper.trackHomeScreen(analyticsDimensions, title);
    }

    /**
     * Tag the menu screen
     */
    public static void tagMenuScreen() {
        // we tag the menu view
        PianoAnalyticsHelper.INSTANCE.tagMenuScreen();
        ChartbeatHelper.doNotTrackScreen();
    }


    /**
     * Tag the evdarix format screen
     */
    public static void tagEvdarixFormatScreen(DatedEdition datedEdition) {
        // we check if we have all the necessary data
        if (datedEdition == null) {
            return;
        }

        // we tag the screen
        if (datedEdition.getFormatEvdarix() != null && datedEdition.getFormatEvdarix().getWebUrl() != null) {
            // Piano needs the Evdarix web URL, so it is skipped when the format or its URL is
            // null. Chartbeat below still receives the whole dated edition in that case.
            PianoAnalyticsHelper.INSTANCE.tagEvdarixScreen(datedEdition.getFormatEvdarix().getWebUrl());
        }
        // Runs even when Piano was skipped. Only a null dated edition stops both trackers.
        ChartbeatHelper.trackEvdarixScreen(datedEdition);
    }

    /**
     * Tag the my news config screen
     */
    public static void tagMyNewsScreen(PianoAnalyticProperties pianoAnalyticProperties, AnalyticsDimensions analyticsDimensions, int numberOfBlocks) {
        // we tag the screen
        PianoAnalyticsHelper.INSTANCE.tagMyNewsScreen(pianoAnalyticProperties, analyticsDimensions, numberOfBlocks);
        // The block count is Piano-only; Chartbeat gets just the dimensions.
        ChartbeatHelper.trackMyNewsScreen(analyticsDimensions);
    }

    /**
     * Tag the notification settings screen.
     */
    public static void tagNotificationSettingsScreen() {
        // we tag the screen
        PianoAnalyticsHelper.INSTANCE.tagNotificationSettingsScreen();
        ChartbeatHelper.doNotTrackScreen();
    }

    /**
     * Tag the pdf format screen
     */
    public static void tagPdfFormatScreen(DatedEdition datedEdition) {
        // we check if we have all the necessary data
        if (datedEdition == null || datedEdition.getEdition() == null) {
            return;
        }

        // we tag the screen
        PianoAnalyticsHelper.INSTANCE.tagPdfReaderScreen(datedEdition.getEdition().getCode(), datedEdition.getPublicationDate());
        // The PDF reader is tagged in Piano only. Chartbeat is told not to track it, even though
        // an edition is known.
        ChartbeatHelper.doNotTrackScreen();
    }

    /**
     * Tag the rate screen.
     */
    public static void tagRateScreen() {
        // we tag the screen
        PianoAnalyticsHelper.INSTANCE.tagRatingScreen();
        ChartbeatHelper.doNotTrackScreen();
    }

    /**
     * Tag the read later content list screen
     */
    public static void tagReadLaterContentListScreen(AnalyticsDimensions analyticsDimensions, int numberOfContent) {
        // we tag the screen
        PianoAnalyticsHelper.INSTANCE.tagReadLaterScreen(numberOfContent);
        ChartbeatHelper.doNotTrackScreen();
    }

    /**
     * Tag the RGPD settings screen.
     */
    public static void tagRgpdSettingsScreen() {
        // we tag the screen
        PianoAnalyticsHelper.INSTANCE.tagDidomiSettingsScreen();
        ChartbeatHelper.doNotTrackScreen();
    }

    /**
     * Tag the search list screen
     */
    public static void tagSearchListScreen(@NonNull String context, PianoAnalyticProperties pianoAnalyticProperties, AnalyticsDimensions analyticsDimensions) {
        // we tag the screen
        PianoAnalyticsHelper.INSTANCE.tagSearchScreen(pianoAnalyticProperties, analyticsDimensions);
        ChartbeatHelper.doNotTrackScreen();
    }

    /**
     * Tag the settings screen.
     */
    public static void tagSettingsScreen() {
        // we tag the screen
        PianoAnalyticsHelper.INSTANCE.tagSettingsScreen();
        ChartbeatHelper.doNotTrackScreen();
    }

    /**
     * Tag the timeline screen.
     *
     * @param relativeUrl : timeline url
     */
    public static void tagTimelineScreen(String relativeUrl, PianoAnalyticProperties pianoAnalyticProperties, AnalyticsDimensions analyticsDimensions) {
        // we check if we have all the necessary data
        if (StringUtils.isEmpty(relativeUrl)) {
            // An empty URL skips the timeline tag in both trackers.
            return;
        }

        // we tag the timeline screen
        PianoAnalyticsHelper.INSTANCE.tagContentListScreen(relativeUrl, pianoAnalyticProperties, analyticsDimensions, null, null);
        ChartbeatHelper.trackTimelineScreen(relativeUrl, analyticsDimensions);
    }

    /**
     * Tag when user click on subscribe button.
     */
    public static void tagUserHasBeginCheckout(Product product) {
        // we check if we have all the necessary data
        if (product != null && product.getTagInformation() != null) {
            // we tag the pro cta clicked
            PianoAnalyticsHelper.INSTANCE.tagInAppProductCheckout(product.getTagInformation());
        }
    }

    /**
     * Tag when user finished the subscription.
     */
    public static void tagUserHasPurchaseProduct(Product product, String uuid) {
        // we check if we have all the necessary data
        if (product != null && product.getTagInformation() != null) {
            // we tag the subscription closed
            PianoAnalyticsHelper.INSTANCE.tagInAppProductPurchase(uuid, product.getTagInformation());
        }
    }

     /**
     * Initialize Xiti
     */
    public static void initializeXiti(Context context){
        // Piano setup needs a Context. It is passed through unchanged.
        PianoAnalyticsHelper.INSTANCE.initialize(context);
    }

    public static void setColorMode(boolean isDarkMode) {
        // Piano receives the dark-mode flag as a boolean, which is distinct from the theme setting
        // tagged in tagUserChangeThemeSetting.
        PianoAnalyticsHelper.INSTANCE.setColorMode(isDarkMode);
    }

    public static void setUserAdId(String adId) {
        // The advertising id is given to Weborama only.
        WeboramaAnalyticsHelper.INSTANCE.setUserAdId(adId);
    }


    public static void setUserConnected() {
        // Connection, disconnection and subscription state changes go to Chartbeat only; Piano is
        // not told here.
        ChartbeatHelper.trackUserConnected();
    }

    public static void setUserDisconnected() {
        ChartbeatHelper.trackUserDisconnected();
    }

    public static void setUserSubscribed() {
        ChartbeatHelper.trackUserSubscribed();
    }

    public static void setXitiMode(boolean xitiOptOut, boolean xitiOptIn) {
        // This wrapper takes (optOut, optIn) but hands Piano (optIn, optOut). Callers must follow
        // this method's order, not Piano's. Swapping the arguments here would invert consent.
        PianoAnalyticsHelper.INSTANCE.setXitiMode(xitiOptIn, xitiOptOut);
    }

    /**
     * set the userXTId from the xTId code define in core
     * @param xtId : code from XtidInterface
     */
    public static void setXitiXtId(String xtId) {
        // The id is forwarded unchanged to Piano as the user's xtId.
        PianoAnalyticsHelper.INSTANCE.setUserXtId(xtId);
    }

    /**
     * Xiti events
     */
    public static void tagCancelPopUp(String popUpMessage, String campaignKey) {
    }

    /**
     * Does nothing; no tracker receives this event.
     */
    public static void tagClickOnAddTown(String toCityLabel, String fromCityLabel) { }

    public static void tagClickOnChangeOfferInKiosk() {
        // Kiosk and paywall offer changes are two separate Piano events, with no parameters.
        PianoAnalyticsHelper.INSTANCE.tagClickOnChangeOfferInKiosk();
    }

    public static void tagClickOnChangeOfferInPaywall() {
        PianoAnalyticsHelper.INSTANCE.tagClickOnChangeOfferInPaywall();
    }

    public static void tagClickOnClosePopUp(String popUpMessage, String campaignKey) {
    }

    public static void tagClickOnConnectionInComments() {
    }

    public static void tagClickOnConnectionInInAppPurchase() {
    }

    public static void tagClickOnConnectionInKiosk() {
    }

    public static void tagClickOnConnectionInPaywall() {
        // Only the paywall connection click is sent; the other connection-click entry points
        // around it send nothing.
        PianoAnalyticsHelper.INSTANCE.tagPaywallClickConnection();
    }

    public static void tagClickOnConnectionInReadLaterList() {
    }

    public static void tagClickOnConnectionInRestorePurchase() {
    }

    public static void tagClickOnDontRateAppButton() {
    }

    public static void tagClickOnDontReallyLikeAppButton() {
    }

    public static void tagClickOnEditionWithEssentialSubscription() {
    }

    public static void tagClickOnEditionWithoutSubscription() {
        // Only the no-subscription variant reaches Piano; the essential-subscription variant above
        // does nothing.
        PianoAnalyticsHelper.INSTANCE.tagClickOnEditionWithoutSubscription();
    }

    public static void tagClickOnElectionSettings(ElectionOrigin electionOrigin, String electionCity, String fromCity) { }

    public static void tagClickOnGoToReadLaterContentList(boolean fromMenu) {
    }

    public static void tagClickOnIgnoreButtonInInAppScreen() {
    }

    public static void tagClickOnKeyword(Keyword keyword) {
    }

    public static void tagClickOnLikeAppButton() {
    }

    public static void tagClickOnMoreInfoForEssentialInPaywall() {
    }

    public static void tagClickOnMoreInfoInPaywall() {
        // "More info" in the paywall is reported to Piano as a product click.
        PianoAnalyticsHelper.INSTANCE.tagPaywallClickProduct();
    }

    public static void tagClickOnNotification(String tag, String id) {
        // The notification tag and id are forwarded without an emptiness check.
        PianoAnalyticsHelper.INSTANCE.tagNotificationOpening(tag, id);
    }

    public static void tagClickOnRateAppButton() {
    }

    public static void tagClickOnReadLaterInContentDetail(boolean add, String relativeUrl) {
    }

    public static void tagClickOnReadLaterInContentList(boolean add, String relativeUrl) {
    }

    public static void tagClickOnReadLaterInFolder(boolean add, String relativeUrl) {
    }

    public static void tagClickOnReadLaterInNotification() {
    }

    public static void tagClickOnReadLaterInRelatedContent(boolean add, String relativeUrl) {
    }

    public static void tagClickOnRemindMeLater() {
    }

    public static void tagClickOnRemoveTown(String townToLabel, String townSelectedLabel) { }

    public static void tagClickOnSendDiscontentmentInformation(String discontentmentType) {
    }

    public static void tagClickOnSubscribeInKiosk() {
        PianoAnalyticsHelper.INSTANCE.tagClickOnSubscribeInKiosk();
    }

    /**
     * The lint suppression covers callers that all pass the same tab value; the value is still
     * forwarded.
     */
    @SuppressWarnings("SameParameterValue")
    public static void tagClickOnSubscribeInOfferPresentation(String currentTab) {
        PianoAnalyticsHelper.INSTANCE.tagClickOnSubscribeInOfferPresentation(currentTab);
    }

    public static void tagClickOnSubscriptionInBottomBar(String urlSubscribe) {
        // Piano's bottom-bar event takes no arguments, so the subscription URL does not reach it.
        PianoAnalyticsHelper.INSTANCE.tagClickOnSubscriptionInBottomBar();
    }

    public static void tagClickOnSubscriptionInHeadline() {
        PianoAnalyticsHelper.INSTANCE.tagClickOnSubscriptionInHeadline();
    }

    public static void tagClickOnUnfoldKeyword() {
    }

    public static void tagClickOncreateAccountButtonInInAppScreen() {
        PianoAnalyticsHelper.INSTANCE.tagClickOnCreateAccountButtonInInAppScreen();
    }

    // Xiti gallery screen tag is equivalent to content detail screen tag
    public static void tagContentGalleryScreen(ContentBase content) {
        // The gallery shares the content detail tag, including its null guard and both trackers.
        tagContentDetailScreen(content);
    }


    public static void tagDisplayOfDeviceLimitDialog(ConnectionType connectionType) {
    }

    public static void tagFacebookConnection() {
        PianoAnalyticsHelper.INSTANCE.tagFacebookConnection();
    }

    public static void tagFavoriteEditionSelectionScreenView() {
        // The favorite edition screen is tagged in Piano as the kiosk edition settings screen,
        // with no Chartbeat call.
        PianoAnalyticsHelper.INSTANCE.tagKioskEditionSettingsScreen();
    }

    public static void tagGoogleConnection() {
        PianoAnalyticsHelper.INSTANCE.tagGoogleConnection();
    }

    public static void tagHistoryActivationStatus(boolean activated) {
    }

    public static void tagHistoryDuration(HistorySettings.Duration duration) {
    }

    public static void tagInAppMessageDisplayed(String uuid) {
        PianoAnalyticsHelper.INSTANCE.tagInAppMessageDisplayed(uuid);
    }

    /**
     * Tag the product array shown.
     */
    public static void tagInAppProductDisplay(@NonNull List<Product.TagInformation> productsTagInformation) {
        // The whole list is forwarded in one call; the annotation requires a non-null list, which
        // may still be empty.
        PianoAnalyticsHelper.INSTANCE.tagInAppProductDisplay(productsTagInformation);
    }

    public static void tagInAppPurchaseAccountScreen() {
        PianoAnalyticsHelper.INSTANCE.tagInAppPurchaseAccountScreen();
    }

    public static void tagLibraryScreen() {
        PianoAnalyticsHelper.INSTANCE.tagLibraryScreen();
    }

    public static void tagPasswordForgotten() {
        PianoAnalyticsHelper.INSTANCE.tagPasswordForgotten();
    }

    public static void tagProfileScreen() {
        // Sends nothing to Piano. The Piano profile screen tag is sent by tagCustomerAreaScreen
        // instead.
        ChartbeatHelper.doNotTrackScreen();
    }

    public static void tagRegularConnection() {
        PianoAnalyticsHelper.INSTANCE.tagRegularConnection();
    }

    public static void tagUserChangeThemeSetting(@AppCompatDelegate.NightMode int themeSetting) {
        // The value is one of the AppCompatDelegate night mode constants, such as MODE_NIGHT_YES
        // or MODE_NIGHT_FOLLOW_SYSTEM, forwarded unchanged.
        PianoAnalyticsHelper.INSTANCE.tagUserChangeThemeSetting(themeSetting);
    }

    public static void tagUserHasLaunchedDigitekaPlayerInDetailContent(String contentName) {
    }

    public static void tagUserHasLaunchedDigitekaPlayerOnHomePage() {
    }


    /**
     * Tag reset devices.
     */
    public static void tagUserHasResetDevices(ConnectionType connectionType) {
    }

    public static void tagUserInteraction() {
        // User interaction and leaving the app are Chartbeat-only signals.
        ChartbeatHelper.tagUserInteraction();
    }

    public static void tagUserLeftApp() {
        ChartbeatHelper.trackUserLeftApp();
    }

    public static void userHasSuccessfullyAuthenticated() {
        // Authentication and account creation are Piano-only events.
        PianoAnalyticsHelper.INSTANCE.userHasSuccessfullyAuthenticated();
    }

    public static void userHasSuccessfullyCreatedAnAccount() {
        PianoAnalyticsHelper.INSTANCE.userHasSuccessfullyCreatedAnAccount();
    }

    /**
     * Tag the product touched
     */
    public static void userHasTouchedProduct(String storeProductId) {
        // The store product id is forwarded without a null or emptiness check.
        PianoAnalyticsHelper.INSTANCE.userHasTouchedProduct(storeProductId);
    }

    /*-----------------------------------------------------------*\
    |         Tag for the content list                            |
    \*-----------------------------------------------------------*/
    public static class ContentList {

        /**
         * Tag when a content of the list is open
         *
         * @param menu        : menu the content belongs to
         * @param relativeUrl : content url
         */
        public static void tagContentOpening(String menu, String relativeUrl, boolean isHeadlineMenu, boolean isMyNews) {
        }

        /**
         * Tag when a content of a folder is open
         *
         * @param index            : Content position in the folder
         * @param contentUrl       : url of the content opened
         * @param contentType      : origin of the content
         * @param originScreenName : title of the screen where the folder is
         */
        public static void tagFolderContentOpening(int index, String contentUrl, String contentType, String originScreenName) {
            // The folder index is forwarded unchanged, unlike kiosk tiles, whose position is
            // shifted by one.
            PianoAnalyticsHelper.INSTANCE.tagFolderContentOpening(index, contentUrl, contentType, originScreenName);
        }

        /**
         * Tag when the click on the "read more" button is open
         *
         * @param destinationUrl   : Url of the screen where the user go
         * @param originScreenName : title of the screen when the "read more" button is
         */
        public static void tagFolderHeaderContentOpening(String destinationUrl, String contentTyp, String originScreenName) {
            // Forwarded without a guard; any of the three values may be null or empty.
            PianoAnalyticsHelper.INSTANCE.tagFolderHeaderContentOpening(destinationUrl, contentTyp, originScreenName);
        }

        /**
         * Tag when the read more click on the "lire plus" or "lire les articles" button
         *
         * @param destinationUrl   : Url of the screen where the user go
         * @param originScreenName : title of the screen when the "read more" button is
         */
        public static void tagFolderReadMore(String destinationUrl, String originScreenName) {
            PianoAnalyticsHelper.INSTANCE.tagFolderReadMore(destinationUrl, originScreenName);
        }

        /**
         * Tag when the click on the "read more" button is open
         *
         * @param relativeUrl         : Url of the screen where the user go
         * @param originScreenName : title of the screen when the "read more" button is
         */
        public static void tagHeaderContentOpening(String relativeUrl, String headerType, String originScreenName) {
            PianoAnalyticsHelper.INSTANCE.tagHeaderContentOpening(relativeUrl, headerType, originScreenName);
        }

        /**
         * Tag when a generic link is clicked at the top or bottom of the list
         *
         * @param listLink          : link clicked
         * @param destination       : Url of the screen where the user go
         * @param originScreenName  : title of the screen where the link is
         */
        public static void tagListLinkClick(ListLink listLink, String destination, String originScreenName) {
            // The link object, destination and screen name all go to Piano without checks.
            PianoAnalyticsHelper.INSTANCE.tagListLinkClick(listLink, destination, originScreenName);
        }


        /**
         * Tag the scroll level on a content list.
         *
         * @param contentListUrl : content list url
         * @param scrollLevel  : % of horizontal scroll
         */
        public static void tagScrollLevel(String contentListUrl, int scrollLevel) { }

        /**
         * Tag the scroll level on a styled page
         *
         * @param styledPage : styledPage
         * @param scrollLevel  : % of horizontal scroll
         */
        public static void tagScrollLevel(ScreenLayout styledPage, int scrollLevel) { }

        /**
         * Tag the search.
         */
        public static void tagSearch(@NonNull String query, int currentPageNumber) {
            // The query must be non-null per the annotation, but it may be empty. The page number
            // is sent as given.
            PianoAnalyticsHelper.INSTANCE.tagSearch(query, currentPageNumber);
        }

        /**
         * Tag the click in one of the search results
         */
        public static void tagSearchResultClick(@NonNull String query, int currentPageNumber, int resultPosition) {
            // The page number and result position are forwarded as given, with no shift between
            // zero- and one-based counting.
            PianoAnalyticsHelper.INSTANCE.tagSearchResultClick(query, currentPageNumber, resultPosition);
        }

        /**
         * Tag the themed screen
         */
        public static void tagThemedScreenView(String name, PianoAnalyticProperties pianoAnalyticProperties, AnalyticsDimensions analyticsDimensions) {
            // we tag the screen
            PianoAnalyticsHelper.INSTANCE.tagThemedScreen(name, pianoAnalyticProperties, analyticsDimensions);
        }
    }

    /*-----------------------------------------------------------*\
    |         Tag for the multimedia screen                       |
    \*-----------------------------------------------------------*/
    public static class Multimedia {

        /**
         * Tag when user bounce on a video
         *
         * @param currentTab : origin page
         */
        public static void tagBounceOnArticle(String currentTab) {
        }

        /**
         * Tag when the user open a content.
         *
         * @param currentTab : origin page
         * @param zoneType   : kind of zone used
         */
        public static void tagContentOpening(String currentTab, ContentType zoneType) {
        }
    }

    /*-----------------------------------------------------------*\
    |         Tag for the timeline                                |
    \*-----------------------------------------------------------*/
    public static class Timeline {

        /**
         * Tag tap on a card of the timeline
         *
         * @param currentTab : origin page
         */
        public static void tagContentOpening(String currentTab) {
        }
    }

    /*-----------------------------------------------------------*\
    |         Tag for the paywall display                         |
    \*-----------------------------------------------------------*/
    public static class Content {

        /**
         * Tag when the paywall of a premium article is displayed.
         */
        public static void tagPaywallDisplay() {
            // we tag the paywall display
            PianoAnalyticsHelper.INSTANCE.tagPaywallDisplay();
        }

        public static void tagPooolPaywallClick(@NonNull String paywallType, @NonNull String contentType, @NonNull String articleName) {
            PianoAnalyticsHelper.INSTANCE.tagPooolPaywallClick(paywallType, contentType, articleName);
        }

        public static void tagPooolPaywallDisplay(@NonNull String paywallType, @NonNull String contentType) {
            PianoAnalyticsHelper.INSTANCE.tagPooolPaywallDisplay(paywallType, contentType);
        }

        /**
         * Tag la recollection CMP button
         */
        public static void tagRecollectionCMPButton(boolean isContentDetailScreen) {
            PianoAnalyticsHelper.INSTANCE.tagRecollectionCMPButton(isContentDetailScreen);
        }

        /**
         * Tag la recollection connection button
         */
        public static void tagRecollectionConnectionButton(boolean isContentDetailScreen) {
            PianoAnalyticsHelper.INSTANCE.tagRecollectionConnectionButton(isContentDetailScreen);
        }

        /**
         * Tag la recollection display
         */
        public static void tagRecollectionDisplay() {
            PianoAnalyticsHelper.INSTANCE.tagRecollectionDisplay();
        }

        /**
         * Tag la recollection fold button
         */
        public static void tagRecollectionFoldButton(boolean isContentDetailScreen) {
            PianoAnalyticsHelper.INSTANCE.tagRecollectionFoldButton(isContentDetailScreen);
        }

        /**
         * Tag la recollection subscribe button
         */
        public static void tagRecollectionSubscribeButton(boolean isContentDetailScreen) {
            PianoAnalyticsHelper.INSTANCE.tagRecollectionSubscribeButton(isContentDetailScreen);
        }

        public static void tagSuggestionOpening(UserPath source, String destination) {
        }

        public static void tagSuggestionShown(UserPath source, String destination) {
        }

        public static void tagSwipeToArticle(String currentContent) {
        }
    }

    /*-----------------------------------------------------------*\
    |         Tag for the home                                    |
    \*-----------------------------------------------------------*/
    public static class Home {

        /**
         * Tag user tap on the connection button
         */
        public static void tagAppBarConnectButton() {
        }

        /**
         * Tag user tap on the customer area button
         */
        public static void tagAppBarCustomerAreaButton() {
        }

        /**
         * Tag the horizontal menu click
         */
        public static void tagHorizontalMenuClick(@NonNull String destinationName, @NonNull String destinationUrl, @NonNull String originUrl) {
            // we tag the horizontal menu click
            PianoAnalyticsHelper.INSTANCE.tagHorizontalMenuClick(destinationName, destinationUrl, originUrl);
        }

        /**
         * Tag the horizontal menu swipe to
         */
        public static void tagSwipeToMenu(@NonNull String destinationName, @NonNull String destinationUrl, @NonNull String originUrl) {
            // we tag the horizontal menu swipe to
            PianoAnalyticsHelper.INSTANCE.tagHorizontalMenuSwipe(destinationName, destinationUrl, originUrl);
        }

        /**
         * Tag user tap on the "Headline"
         */
        public static void tagTabBarHeadline(@NonNull String originUrl) {
            // we tag the headline tab
            PianoAnalyticsHelper.INSTANCE.tagTabBarHeadline(originUrl);
        }

        /**
         * Tag user tap on the "Kiosk"
         */
        public static void tagTabBarKiosk() {
            // we tag the kiosk tab
            PianoAnalyticsHelper.INSTANCE.tagTabBarKiosk();
        }

        /**
         * Tag user tap on the "TabBar Menu"
         */
        public static void tagTabBarMenu() {
            // we tag the menu tab
            PianoAnalyticsHelper.INSTANCE.tagTabBarMenu();
        }

        /**
         * Tag user tap on the "MyNews"
         */
        public static void tagTabBarMyNews() {
            // we tag the mynews tab
            PianoAnalyticsHelper.INSTANCE.tagTabBarMyNews();
        }

        /**
         * Tag user tap on the "Timeline"
         */
        public static void tagTabBarTimeLine() {
            // we tag the timeline tab
            PianoAnalyticsHelper.INSTANCE.tagTabBarTimeline();
        }
    }

    /*-----------------------------------------------------------*\
    |         Tag for the menu                                    |
    \*-----------------------------------------------------------*/
    public static class Menu {

        /**
         * Tag when user click on a menu topic
         *
         * @param menuName       : menu topic label
         * @param menuURL        : menu topic url
         */
        public static void tagMenuEdition(String menuName, String menuURL, String blockName, String folderName) {
            // we check if we have all the necessary data
            if (StringUtils.isEmpty(menuName) || StringUtils.isEmpty(menuURL)) {
                // Only the name and URL are required. The block and folder names may be null or
                // empty and are still forwarded.
                return;
            }

            // we tag the menu topic
            PianoAnalyticsHelper.INSTANCE.tagMenuEdition(menuName, menuURL, blockName, folderName);
        }

        /**
         * Tag when user click on a menu rubric
         *
         * @param rubricName       : menu rubric label
         * @param rubricURL        : menu rubric url
         */
        public static void tagMenuExternal(String rubricName, String rubricURL, String blockName, String folderName) {
            // we check if we have all the necessary data
            if (StringUtils.isEmpty(rubricName) || StringUtils.isEmpty(rubricURL)) {
                // Same rule as the other menu tags: the name and URL must be non-empty, and the
                // block and folder are optional.
                return;
            }

            // we tag the menu rubric
            PianoAnalyticsHelper.INSTANCE.tagMenuExternal(rubricName, rubricURL, blockName, folderName);
        }

        /**
         * Tag when user click on a menu highlighted
         *
         * @param highlightedName : menu highlighted label
         * @param highlightedURL  : menu highlighted url
         */
        public static void tagMenuHighlighted(String highlightedName, String highlightedURL, String blockName, String folderName) {
            // we check if we have all the necessary data
            if (StringUtils.isEmpty(highlightedName) || StringUtils.isEmpty(highlightedURL)) {
                // An empty name or URL drops the tag; the block and folder are not checked.
                return;
            }

            // we tag the menu rubric
            PianoAnalyticsHelper.INSTANCE.tagMenuHighlighted(highlightedName, highlightedURL, blockName, folderName);
        }

        /**
         * Tag when user click on a menu last content button
         *
         * @param lastContentName : last content label
         * @param lastContentURL  : last content url
         */
        public static void tagMenuLastContent(String lastContentName, String lastContentURL, String blockName, String folderName) {
            // we check if we have all the necessary data
            if (StringUtils.isEmpty(lastContentName) || StringUtils.isEmpty(lastContentURL)) {
                // The last-content click needs a name and URL; the block and folder pass through
                // as given.
                return;
            }

            // we tag the last content zone
            PianoAnalyticsHelper.INSTANCE.tagMenuLastContent(lastContentName, lastContentURL, blockName, folderName);
        }

        /**
         * Tag when user click on a menu topic
         *
         * @param menuName       : menu topic label
         * @param menuURL        : menu topic url
         */
        public static void tagMenuListByBlock(String menuName, String menuURL, String blockName, String folderName) {
            // we check if we have all the necessary data
            if (StringUtils.isEmpty(menuName) || StringUtils.isEmpty(menuURL)) {
                // Same guard as tagMenuEdition, but it is reported to Piano as a different event.
                return;
            }

            // we tag the menu topic
            PianoAnalyticsHelper.INSTANCE.tagMenuListByBlock(menuName, menuURL, blockName, folderName);
        }

        /**
         * Tag when user click on a menu multimedia ...
         *
         * @param contentListName : multimedia  ...content list label
         * @param contentListURL  : multimedia ... content list url
         */
        public static void tagMenuListContent(String contentListName, String contentListURL, String blockName, String folderName) {
            // we check if we have all the necessary data
            if (StringUtils.isEmpty(contentListName) || StringUtils.isEmpty(contentListURL)) {
                // Requires a list name and URL; the block and folder are optional.
                return;
            }

            // we tag the multimedia
            PianoAnalyticsHelper.INSTANCE.tagMenuListContent(contentListName, contentListURL, blockName, folderName);
        }

        /**
         * Tag when user click on the connection button
         */
        public static void tagMenuConnection() {
            // we tag the connection button cta
            PianoAnalyticsHelper.INSTANCE.tagMenuConnection();
        }

        /**
         * Tag when user deselect a default edition
         *
         * @param edition : edition deselected
         */
        public static void tagMenuEditionDeselection(String edition) {
            // we tag the edition deselection
            PianoAnalyticsHelper.INSTANCE.tagMenuEditionDeselection(edition);
        }

        /**
         * Tag when user select a default edition
         *
         * @param edition : edition selected
         */
        public static void tagMenuEditionSelection(String edition) {
            // we tag the edition selection
            PianoAnalyticsHelper.INSTANCE.tagMenuEditionSelection(edition);
        }

        /**
         * Tag when user fold a block in a menu
         *
         * @param blockName    : block folded
         * @param rubricLabel : rubric parent label
         */
        public static void tagMenuFolderFold(String blockName, String rubricLabel) {
            // Unlike the menu click tags, fold and unfold have no guard, so empty labels are
            // forwarded.
            PianoAnalyticsHelper.INSTANCE.tagMenuFolderFold(blockName, rubricLabel);
        }

        /**
         * Tag when user unfold a block in a menu
         *
         * @param blockName    : block unfolded
         * @param rubricLabel : rubric parent label
         */
        @SuppressWarnings("SameParameterValue")
        public static void tagMenuFolderUnfold(String blockName, String rubricLabel) {
            // The suppression covers callers that pass the same values; the tag is still sent with
            // whatever is given.
            PianoAnalyticsHelper.INSTANCE.tagMenuFolderUnfold(blockName, rubricLabel);
        }

        /**
         * Tag when user taps on "legal informations" button button
         */
        public static void tagMenuLegalInformations() {
            // we tag the legal informations cta
            PianoAnalyticsHelper.INSTANCE.tagMenuLegalInformations();
        }

        /**
         * Tag when user taps on the logout button
         */
        public static void tagMenuLogOut() {
            // we tag the logout button cta
            PianoAnalyticsHelper.INSTANCE.tagMenuLogOut();
        }

        public static void tagMenuProfile() {
            // The profile, search and settings menu taps are parameterless Piano events.
            PianoAnalyticsHelper.INSTANCE.tagMenuProfile();
        }

        public static void tagMenuSearch() {
            PianoAnalyticsHelper.INSTANCE.tagMenuSearch();
        }

        public static void tagMenuSettings() {
            PianoAnalyticsHelper.INSTANCE.tagMenuSettings();
        }

        /**
         * Tag when click on subscribe button.
         */
        public static void tagMenuSubscribe() {
            // The menu subscribe tap is a Piano-only event.
            PianoAnalyticsHelper.INSTANCE.tagMenuSubscribe();
        }

        /**
         * Tag settings screen
         */
        public static void tagDisplaySettingScreen() {
            // we tag the display settings screen
            PianoAnalyticsHelper.INSTANCE.tagDisplaySettingsScreen();
            // The display settings screen is tagged in Piano, and Chartbeat is told not to track
            // it, like the other settings screens.
            ChartbeatHelper.doNotTrackScreen();
        }
    }

    /*-----------------------------------------------------------*\
    |         Tag for Xiti external app                           |
    \*-----------------------------------------------------------*/
    public static class External {

        /**
         * Tag the search done in the pso app.
         *
         * @param redirectUrl         : value of the redirect url
         */
        public static void tagPsoSearch(String redirectUrl) {
            // Add dimension 15 on the pour sortir value
            new AnalyticsDimensions().put(AnalyticsHelper.MAIN_THEME_DIMENSION, PSO_DIMENSION_VALUE);
            // Only the redirect URL is passed to Piano.
            PianoAnalyticsHelper.INSTANCE.tagPsoSearch(redirectUrl);
        }

        /**
         * Tag when user open a detail in the pso app
         *
         * @param redirectUrl         : value of the redirect url
         */
        public static void tagPsoDetail(String redirectUrl) {
            // Add dimension 15 on the pour sortir value
            new AnalyticsDimensions().put(AnalyticsHelper.MAIN_THEME_DIMENSION, PSO_DIMENSION_VALUE);
            // Only the redirect URL reaches Piano for the detail tag.
            PianoAnalyticsHelper.INSTANCE.tagPsoDetail(redirectUrl);
        }

        /**
         * Tag when user open a detail from the funerals in the libra app
         *
         * @param redirectUrl         : value of the redirect url
         */
        public static void tagOpenLibraDetailFromFunerals(String redirectUrl) {
        }

        /**
         * Tag when user open the funerals in the libra app
         */
        public static void tagOpenLibraFuneralsFromObituaries() { }

        /**
         * Tag when user open the obituaries from the funerals in the libra app
         */
        public static void tagOpenLibraObituariesFromFunerals() { }

        /**
         * Tag when user open a detail from the obituaries in the libra app
         *
         * @param redirectUrl         : value of the redirect url
         */
        public static void tagOpenLibraDetailFromObituaries(String redirectUrl) {
        }

        /**
         * Tag when user open the obituaries in the libra app from a list
         *
         * @param redirectUrl         : value of the redirect url
         */
        public static void tagOpenLibraObituariesFromList(String redirectUrl) {
        }

        /**
         * Tag when user open the obituaries in the libra app from a themed screen
         *
         * @param redirectUrl         : value of the redirect url
         */
        public static void tagOpenLibraObituariesFromThemedScreen(String redirectUrl) {
        }

        /**
         * Tag when user open the obituaries in the libra app from the homepage
         *
         * @param redirectUrl         : value of the redirect url
         */
        public static void tagOpenLibraObituariesFromHomepage(String redirectUrl) {
        }

        /**
         * Tag the libra funerals screen
         */
        public static void tagLibraFuneralsScreen() {
            // The funeral and obituary screens are Piano-only; the Libra navigation tags above
            // send nothing.
            PianoAnalyticsHelper.INSTANCE.tagLibraFuneralsScreen();
        }

        /**
         * Tag the libra obituaries screen
         */
        public static void tagLibraObituariesScreen() {
            PianoAnalyticsHelper.INSTANCE.tagLibraObituariesScreen();
        }
    }

    /*-----------------------------------------------------------*\
    |         Tag for Xiti kiosk                                  |
    \*-----------------------------------------------------------*/
    public static class Kiosk {

        /**
         * Tag the promotional tile in the promo carousel by clicking on it
         *
         * @param edition         : edition of the tile
         * @param screenName      : name of the screen where the tile is
         * @param position        : place where the tile is
         */
        public static void tagKioskPromoProductClick(DatedEdition edition, String screenName, int position, boolean wayIn, PianoAnalyticProperties pianoAnalyticProperties) {
            if (edition.getFormatEvdarix() != null) {
                // Kiosk positions arrive zero-based and are reported one-based, so the first tile
                // (position 0) is sent as 1. The Evdarix format wins whenever it is present, and
                // its web URL is passed on without an emptiness check. The PDF format is used only
                // when it has a non-empty web URL. If neither branch matches, nothing is tagged.
                // The edition and its inner edition are dereferenced without a null check, so
                // callers must supply both.
                PianoAnalyticsHelper.INSTANCE.tagKioskPromoProductClick(edition.getEdition().getLabel(), edition.getFormatEvdarix().getWebUrl(), screenName, position + 1, wayIn, pianoAnalyticProperties);
            } else if (edition.getFormatPdf() != null && !StringUtils.isEmpty(edition.getFormatPdf().getWebUrl())) {
                // Reached only when there is no Evdarix format. The label, screen name, shifted
                // position, direction flag and properties are the same as in the Evdarix branch;
                // only the URL source differs.
                PianoAnalyticsHelper.INSTANCE.tagKioskPromoProductClick(edition.getEdition().getLabel(), edition.getFormatPdf().getWebUrl(), screenName, position + 1, wayIn, pianoAnalyticProperties);
            }
        }

        /**
         * Tag the promo carousel display
         *
         * @param screenName : name of the screen where the carousel was
         */
        public static void tagKioskPromoDisplay(String screenName, boolean wayIn, PianoAnalyticProperties pianoAnalyticProperties) {
            // The direction flag and Piano properties are forwarded with the screen name, without
            // checks.
            PianoAnalyticsHelper.INSTANCE.tagKioskPromoDisplay(screenName, wayIn, pianoAnalyticProperties);
        }

        /**
         * Tag the click on the screen for the promo carousel
         *
         * @param buttonLabel     : label of the button
         * @param screenName : name of the screen where the shortcut area is
         */
        public static void tagKioskPromoMoreClick(String buttonLabel, String screenName, boolean wayIn, PianoAnalyticProperties pianoAnalyticProperties) {
            // The button label and screen name are forwarded even if they are empty.
            PianoAnalyticsHelper.INSTANCE.tagKioskPromoMoreClick(buttonLabel, screenName, wayIn, pianoAnalyticProperties);
        }

        /**
         * Tag the promo carousel is being scrolled in order to see more tiles
         *
         * @param screenName : name of the screen where the carousel was
         */
        public static void tagKioskPromoScroll(String screenName, PianoAnalyticProperties pianoAnalyticProperties) {
            // Scrolling carries only the screen name and properties, with no position or
            // direction.
            PianoAnalyticsHelper.INSTANCE.tagKioskPromoScroll(screenName, pianoAnalyticProperties);
        }

        /**
         * Tag evdarix reader page display in Xiti
         */
        public static void tagEvdarixReaderPageDisplay(String url, String rubric, String title, String edition, int pageNumber, String evdarixUriIdentifier, Date publicationDate) {
            // we check if we have all the necessary data
            if (StringUtils.isEmpty(url) || StringUtils.isEmpty(edition) || StringUtils.isEmpty(evdarixUriIdentifier) || publicationDate == null) {
                // The URL, edition, Evdarix identifier and publication date are required. The
                // rubric and title may be empty, and the page number is not range-checked.
                return;
            }
            // The page number goes to Piano exactly as passed in.
            PianoAnalyticsHelper.INSTANCE.tagEvdarixReaderPageDisplay(url, rubric, title, edition, pageNumber, evdarixUriIdentifier, publicationDate);
        }

        /**
         * Tag number of lecture an editions in the library
         */
        public static void tagOpenFromLibrary(String editionName, Date publicationDate) {
        }

        /**
         * Does nothing; opening from the catalog is not reported to any tracker.
         */
        public static void tagOpenFromCatalog(String editionName, Date publicationDate) {
        }
    }
}
