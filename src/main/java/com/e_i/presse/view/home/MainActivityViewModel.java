/*
 * Backs the home screen by starting a set of one-shot loads at construction and exposing their
 * outcomes as LiveData: version state, global configuration, automatic login, notification
 * subscriptions, rating campaign, timeline count, kiosk count and in-app products. Most loads
 * follow the same pattern. A repository LiveData of ResourceBase is attached to a MediatorLiveData
 * or observed forever, and the listener detaches itself once the resource is final. It then posts
 * a derived value, wrapped in Event where the screen must react only once. Rating and election
 * state are held in fields written by one call and read by a later one, so checkCampaign depends
 * on handleRatingCampaign having finished, and the election methods depend on
 * setElectionConfigurations.
 */
package com.e_i.presse.view.home;

import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.ApplicationVersionState;
import com.e_i.presse.businessmodel.ElectionConfiguration;
import com.e_i.presse.businessmodel.ElectionPortalConfiguration;
import com.e_i.presse.businessmodel.GlobalConfiguration;
import com.e_i.presse.businessmodel.NotificationModel;
import com.e_i.presse.businessmodel.RateCampaign;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout;
import com.e_i.presse.businessmodel.menu.MenuBase;
import com.e_i.presse.businessmodel.menu.MenuListByBlock;
import com.e_i.presse.businessmodel.newspaper.DatedEdition;
import com.e_i.presse.businessmodel.newspaper.Edition;
import com.e_i.presse.businessmodel.newspaper.KioskProducts;
import com.e_i.presse.businessmodel.purchase.InAppPageInformation;
import com.e_i.presse.core.extensions.DateExtensionKt;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceError;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.helpers.DeepLinkResult;
import com.e_i.presse.helpers.DeepLinkType;
import com.e_i.presse.helpers.NavigationHelper;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.billing.BillingHelper;
import com.e_i.presse.helpers.kiosk.KioskPromoHelper;
import com.e_i.presse.helpers.notification.OneSignalHelper;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.ApplicationVersionRepository;
import com.e_i.presse.repository.ElectionRepository;
import com.e_i.presse.repository.FavoriteEditionRepository;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.repository.MenuRepository;
import com.e_i.presse.repository.NewspaperRepository;
import com.e_i.presse.repository.NotificationModelRepository;
import com.e_i.presse.repository.PurchaseOrderRepository;
import com.e_i.presse.repository.RateRepository;
import com.e_i.presse.repository.ScreenLayoutRepository;
import com.e_i.presse.repository.ThemeRepository;
import com.e_i.presse.repository.TimelineRepository;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.repository.content.ContentListDto;
import com.e_i.presse.repository.content.ContentRepository;
import com.e_i.presse.storage.database.entity.LaunchDateEntity;
import com.e_i.presse.utils.DeviceUtils;
import com.e_i.presse.webservice.user.connection.ConnectionDto;
import com.ei.extensions.CollectionExtensionsKt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Built only through Factory, which supplies every repository and helper from the application
 * object; construction itself starts all loads and writes the launch date, so creating an instance
 * has side effects.
 */
class MainActivityViewModel extends ViewModel {

    /**
     * Negative offset: _addDays with -7 gives the date one week before now, which checkCampaign
     * uses to decide whether a postponed rating request is due again.
     */
    private static final int NUMBER_OF_DAYS_FOR_ONE_WEEK = -7;
    /**
     * -14 days sets the two-week window for counting launches in handleRatingCampaign and is also
     * passed to saveLaunchDate with each new launch.
     */
    private static final int NUMBER_OF_DAYS_FOR_TWO_WEEKS = -14;
    /**
     * Size of the live-news page requested by handleTimelineNumberOfContent; only contents in this
     * page are counted, so the timeline count never exceeds 50.
     */
    private static final int NUMBER_OF_CONTENTS = 50;

    private TimelineRepository timelineRepository;
    private ReadLaterHelper readLaterHelper;
    /**
     * Receives the number of timeline contents newer than getComparisonDate, or null when the load
     * fails.
     */
    private MediatorLiveData<Integer> timelineLiveData;
    private LiveData<Integer> themeLiveData;
    private MutableLiveData<Event<Boolean>> shouldDisplayOnBoardingLiveData;
    private MediatorLiveData<Event<Boolean>> shouldDisplayElectionDialog;
    private MediatorLiveData<Event<Boolean>> shouldDisplayAppreciateDialog;
    private MediatorLiveData<Event<ApplicationVersionState>> versionStateLiveData;
    /**
     * Carries deep link results from both checkUrl and getMenuAndOpenElectionPortal;
     * getMenuAndOpenElectionPortal also attaches its intermediate loads here.
     */
    private MediatorLiveData<Event<DeepLinkResult>> urlChecker;
    private MediatorLiveData<GlobalConfiguration> globalConfigurationLiveData;
    /**
     * Number of today's kiosk editions updated since the last kiosk consultation; 0 when the load
     * fails or no count is requested.
     */
    private MediatorLiveData<Integer> kioskLiveData;
    private MediatorLiveData<InAppPageInformation> inAppPageInformation;
    private LiveData<ResourceBase<ConnectionDto>> connectionLiveData;
    private LiveData<ResourceBase<List<NotificationModel>>> notificationModels;
    /**
     * Kept in fields so onCleared can remove the forever observers, and so
     * handleNotificationModelUpdate can replace a previous notification observer.
     */
    private Observer<ResourceBase<ConnectionDto>> connectionObserver;
    private Observer<ResourceBase<List<NotificationModel>>> notificationObserver;
    private ContentRepository contentRepository;
    private UserRepository userRepository;
    private NavigationHelper navigationHelper;
    private NotificationModelRepository notificationModelRepository;
    private RateRepository rateRepository;
    /**
     * Set asynchronously by handleRatingCampaign only after at least four launches in two weeks
     * and a successful campaign fetch; while null, checkCampaign can only take its reminder
     * branch.
     */
    private RateCampaign rateCampaign;
    private UserCapabilitiesHelper userCapabilitiesHelper;
    private ElectionRepository electionRepository;
    /**
     * Null until setElectionConfigurations is called; until then handleElectionCampaign always
     * posts false.
     */
    private ElectionConfiguration electionConfiguration;
    private ElectionPortalConfiguration electionPortalConfiguration;
    private PurchaseOrderRepository purchaseOrderRepository;
    private NewspaperRepository newspaperRepository;
    private ScreenLayoutRepository screenLayoutRepository;
    private FavoriteEditionRepository favoriteEditionRepository;
    private GlobalConfigurationRepository globalConfigurationRepository;
    private MenuRepository menuRepository;
    private ThemeRepository themeRepository;
    private BillingHelper billingHelper;

    public MainActivityViewModel(ApplicationVersionRepository repository, boolean shouldOnBoardingBeDisplayed, ContentRepository contentRepository, UserRepository userRepository, NotificationModelRepository notificationModelRepository, RateRepository rateRepository, ReadLaterHelper readLaterHelper, UserCapabilitiesHelper userCapabilitiesHelper, TimelineRepository timelineRepository, ElectionRepository electionRepository, PurchaseOrderRepository purchaseOrderRepository, NewspaperRepository newspaperRepository, FavoriteEditionRepository favoriteEditionRepository, ScreenLayoutRepository screenLayoutRepository, NavigationHelper navigationHelper, GlobalConfigurationRepository globalConfigurationRepository, MenuRepository menuRepository, ThemeRepository themeRepository, BillingHelper billingHelper) {
        this.contentRepository = contentRepository;
        this.readLaterHelper = readLaterHelper;
        this.userRepository = userRepository;
        this.notificationModelRepository = notificationModelRepository;
        this.rateRepository = rateRepository;
        this.userCapabilitiesHelper = userCapabilitiesHelper;
        this.timelineRepository = timelineRepository;
        this.electionRepository = electionRepository;
        this.purchaseOrderRepository = purchaseOrderRepository;
        this.newspaperRepository = newspaperRepository;
        this.favoriteEditionRepository = favoriteEditionRepository;
        this.screenLayoutRepository = screenLayoutRepository;
        this.navigationHelper = navigationHelper;
        this.billingHelper = billingHelper;
        this.globalConfigurationRepository = globalConfigurationRepository;
        this.menuRepository = menuRepository;
        this.themeRepository = themeRepository;
        themeLiveData = themeRepository.getTheme();
        shouldDisplayAppreciateDialog = new MediatorLiveData<>();
        timelineLiveData = new MediatorLiveData<>();
        kioskLiveData = new MediatorLiveData<>();
        shouldDisplayOnBoardingLiveData = new MutableLiveData<>();
        // True when the caller forces it, or when all three hold: the stored onboarding flag, the
        // first launch after an update, and no subscribed notification model. For example, a
        // stored flag, an update launch and an empty subscription list give true even when the
        // argument is false. Because postValue is used, the Event arrives on the main thread after
        // the constructor returns.
        shouldDisplayOnBoardingLiveData.postValue(new Event<>(shouldOnBoardingBeDisplayed || (ApplicationData.shouldOnBoardingBeDisplayed() && SessionData.isFirstLaunchOfUpdate() && CollectionExtensionsKt.isNullOrEmpty(notificationModelRepository.getSubscribedNotificationModelsValue()))));
        shouldDisplayElectionDialog = new MediatorLiveData<>();
        globalConfigurationLiveData = new MediatorLiveData<>();
        inAppPageInformation = new MediatorLiveData<>();
        versionStateLiveData = new MediatorLiveData<>();
        // The current app version and the Android release string are sent so the repository can
        // work out the update state.
        LiveData<ResourceBase<ApplicationVersionState>> liveData = repository.getApplicationVersionState(ApplicationData.getApplicationVersion(), Build.VERSION.RELEASE);
        versionStateLiveData.addSource(liveData, new Observer<ResourceBase<ApplicationVersionState>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<ApplicationVersionState> applicationVersionStateResourceBase) {
                // Loading states are ignored. The source is removed on the first final state, so a
                // later emission from the same LiveData cannot post a second Event, and a failed
                // check posts nothing.
                if (applicationVersionStateResourceBase != null && applicationVersionStateResourceBase.isFinal()) {
                    versionStateLiveData.removeSource(liveData);
                    if (applicationVersionStateResourceBase.isSuccess()) {
                        versionStateLiveData.postValue(new Event<>(applicationVersionStateResourceBase.getData()));
                    }
                }
            }
        });
        // These loads start in this order but finish independently. Those attached to a
        // MediatorLiveData run only while that mediator has an active observer; the connection,
        // notification and in-app loads use observeForever and run at once.
        storeLaunchDate();
        handleGlobalConfiguration();
        handleAutomaticConnection();
        handleNotificationModelUpdate();
        handleRatingCampaign();
        handleTimelineNumberOfContent();
        // true so the first kiosk load also computes the new-edition count.
        handleKioskFeatures(true);
        handleInAppProductInformation();
        // Created last, which is possible because none of the handle methods above use it;
        // checkUrl and getMenuAndOpenElectionPortal need it, and they can only be called after
        // construction.
        urlChecker = new MediatorLiveData<>();
    }


    public LiveData<Integer> getKioskPreviewLiveData() {
        return kioskLiveData;
    }


    public ElectionConfiguration getElectionConfiguration() {
        return electionConfiguration;
    }

    public ElectionPortalConfiguration getElectionPortalConfiguration() {
        return electionPortalConfiguration;
    }

    public LiveData<GlobalConfiguration> getGlobalConfiguration() {
        return globalConfigurationLiveData;
    }

    public GlobalConfiguration getGlobalConfigurationValue() {
        return globalConfigurationRepository.getGlobalConfigurationValue();
    }

    public LiveData<InAppPageInformation> getInAppPageInformation() {
        return inAppPageInformation;
    }

    public String getPurchaseScenarioStatus() {
        return purchaseOrderRepository.getPurchaseScenarioValue();
    }

    public FrontPageLayout getSelectedFrontPage() {
        return screenLayoutRepository.getSelectedFrontPageValue();
    }

    public LiveData<Integer> getThemeLiveData() {
        return themeLiveData;
    }

    public LiveData<Integer> getTimelineLiveData() {
        return timelineLiveData;
    }

    public LiveData<Event<DeepLinkResult>> getUrlResult() {
        return urlChecker;
    }

    public LiveData<Event<ApplicationVersionState>> getVersionState() {
        return versionStateLiveData;
    }

    /**
     * Returned as MediatorLiveData rather than LiveData because handleRatingCampaign attaches its
     * launch-count source through this getter.
     */
    public MediatorLiveData<Event<Boolean>> shouldAppreciateDialogBeDisplayed() {
        return shouldDisplayAppreciateDialog;
    }

    public LiveData<Event<Boolean>> shouldElectionDialogBeDisplayed() {
        return shouldDisplayElectionDialog;
    }

    public LiveData<Event<Boolean>> shouldOnBoardingBeDisplayed() {
        return shouldDisplayOnBoardingLiveData;
    }

    /**
     * Ads are shown when the user's capabilities allow them and either no global configuration is
     * cached yet or its native ads switch is on, so a missing configuration does not block ads.
     */
    public boolean shouldAdsBeDisplayed() {
        return (globalConfigurationRepository.getGlobalConfigurationValue() == null || globalConfigurationRepository.getGlobalConfigurationValue().getNativeGamAdsSwitchOn()) && userCapabilitiesHelper.shouldAdsBeDisplayed();
    }


    /**
     * Null content is ignored; otherwise the item goes to the read-later helper, whose
     * addOrRemoveContent decides the change. The ContentBase overload below behaves the same way.
     */
    public void addOrRemoveContentToList(ContentLight contentLight) {
        if (contentLight != null) {
            readLaterHelper.addOrRemoveContent(contentLight);
        }
    }

    public void addOrRemoveContentToList(ContentBase contentBase) {
        if (contentBase != null) {
            readLaterHelper.addOrRemoveContent(contentBase);
        }
    }

    /**
     * Fallback login with the e-mail and password saved on the device. Its observer is built with
     * tryToAutoconnectWithLocalIdentifiers false, so a failure here logs out instead of calling
     * this method again, which avoids a loop. If either saved value is empty while the device
     * still counts the user as connected, that session is logged out.
     */
    private void autoConnectWithLocalIdentifiers() {
        String userEmail = userRepository.getUserEmailStorage();
        String userPassword = userRepository.getUserPasswordStorage();
        if (!StringUtils.isEmpty(userEmail) && !StringUtils.isEmpty(userPassword)) {
            // Overwrites the fields set by handleAutomaticConnection. The earlier observer has
            // already removed itself before reaching this method, so onCleared only needs to
            // remove this one.
            connectionLiveData = userRepository.connectUser(userEmail, userPassword, false, false);
            connectionObserver = getConnectionObserver(connectionLiveData, false);
            connectionLiveData.observeForever(connectionObserver);
        } else if (DeviceUtils.isUserConnected()) {
            userRepository.logoutUser();
        }
    }

    /**
     * Decides whether to show the rating dialog. In the first branch a campaign was fetched and
     * either differs from the stored one or was never displayed; the dialog is posted and the
     * campaign is saved as displayed, so the same campaign will not take this branch again. In the
     * second branch the stored asking date, set by remindLater, is older than seven days: a date
     * ten days ago is before now minus seven days, so the dialog is posted again.
     */
    public void checkCampaign() {
        RateCampaign rateCampaignPersistence = rateRepository.loadLastCampaign();
        final Date dateOfOneWeekAgo = DateExtensionKt._addDays(new Date(), NUMBER_OF_DAYS_FOR_ONE_WEEK);
        if (rateCampaign != null && (rateCampaignPersistence == null || !rateCampaignPersistence.equals(rateCampaign) || !rateCampaignPersistence.getHasBeenDisplayed())) {
            shouldDisplayAppreciateDialog.postValue(new Event<>(Boolean.TRUE));
            rateRepository.saveCampaign(new RateCampaign(rateCampaign.getCampaignId(), true));
        } else if (rateCampaignPersistence != null && rateCampaignPersistence.getAskingDate() != null && rateCampaignPersistence.getAskingDate().before(dateOfOneWeekAgo)) {
            shouldDisplayAppreciateDialog.postValue(new Event<>(Boolean.TRUE));
        }
    }

    /**
     * Resolves a link in two steps, because navigationHelper.analyzeLink needs the election
     * configuration from the global configuration. The configuration load is attached to
     * globalConfigurationLiveData, so it only progresses while that LiveData is observed. A failed
     * load posts nothing, and each source is removed once it delivers, so each call yields at most
     * one Event.
     */
    public void checkUrl(String url, String typolink) {
        LiveData<ResourceBase<GlobalConfiguration>> src = globalConfigurationRepository.getGlobalConfiguration();
        globalConfigurationLiveData.addSource(src, globalConfigurationResourceBase -> {
            if (globalConfigurationResourceBase != null && globalConfigurationResourceBase.isFinal()) {
                globalConfigurationLiveData.removeSource(src);
                if (globalConfigurationResourceBase.isSuccess() && globalConfigurationResourceBase.getData() != null) {
                    LiveData<DeepLinkResult<?>> resultLiveData = navigationHelper.analyzeLink(url, typolink, globalConfigurationResourceBase.getData().getElectionConfiguration());
                    urlChecker.addSource(resultLiveData, deepLinkResult -> {
                        // Null results are skipped and the source stays attached, waiting for a
                        // non-null analysis.
                        if (deepLinkResult != null) {
                            urlChecker.removeSource(resultLiveData);
                            urlChecker.postValue(new Event<>(deepLinkResult));
                        }
                    });
                }
            }
        });
    }

    private static Uri buildUriFromUrl(String url) {
        if (!StringUtils.isEmpty(url)) {
            // Must be tested before the single-slash case, since every string starting with two
            // slashes also starts with one and would otherwise be kept relative.
            if (url.startsWith("//")) {
                return Uri.parse("http:" + url);
            }
            if (url.startsWith("/")) {
                return Uri.parse(url);
            }
            Uri uri = Uri.parse(url);
            if (uri.isRelative()) {
                return Uri.parse("http://" + url);
            }
            return uri;
        }
        return null;
    }

    /**
     * Posts an ELECTION_PORTAL deep link for each horizontal menu entry of the selected front page
     * whose url the portal configuration claims. Nothing is posted without a successful
     * configuration load that includes a portal configuration. Both loads attach to urlChecker, so
     * they run only while the deep link result is observed. Because postValue keeps only the
     * latest pending value, several matches in one pass reach the observer as the last one.
     */
    public void getMenuAndOpenElectionPortal() {
        LiveData<ResourceBase<GlobalConfiguration>> src = globalConfigurationRepository.getGlobalConfiguration();
        urlChecker.addSource(src, globalConfigurationResourceBase -> {
            if (globalConfigurationResourceBase != null && globalConfigurationResourceBase.isFinal()) {
                urlChecker.removeSource(src);
                if (globalConfigurationResourceBase.isSuccess() && globalConfigurationResourceBase.getData() != null && globalConfigurationResourceBase.getData().getElectionConfiguration() != null && globalConfigurationResourceBase.getData().getElectionConfiguration().getPortalConfiguration() != null) {
                    // This local portal configuration shadows the electionConfiguration field; the
                    // field is not changed here.
                    ElectionPortalConfiguration electionConfiguration = globalConfigurationResourceBase.getData().getElectionConfiguration().getPortalConfiguration();
                    LiveData<ResourceBase<List<MenuBase>>> src2 = menuRepository.getHorizontalMenu(screenLayoutRepository.getSelectedFrontPageValue());
                    urlChecker.addSource(src2, listResourceBase -> {
                        if (listResourceBase != null && listResourceBase.isFinal()) {
                            urlChecker.removeSource(src2);
                            if (listResourceBase.isSuccess() && listResourceBase.getData() != null) {
                                for (MenuBase menu : listResourceBase.getData()) {
                                    if (menu instanceof MenuListByBlock) {
                                        MenuListByBlock menuListByBlock = (MenuListByBlock) menu;
                                        if (electionConfiguration.mustHandleAsElectionPortal(menuListByBlock.getUrl())) {
                                            urlChecker.postValue(new Event<>(new DeepLinkResult<>(DeepLinkType.ELECTION_PORTAL, menuListByBlock)));
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts true only when all four hold: setElectionConfigurations has supplied a configuration,
     * the stored popup key is missing or differs from the new one, this is not the very first
     * launch, and the user has no election subscriptions. Example: stored key A, new key B, a
     * second launch and an empty list give true; the same key A gives false. A false Event is
     * still posted on each call. The subscription list is read last and must not be null when the
     * earlier conditions hold.
     */
    public void handleElectionCampaign(String newPopupCampaignKey) {
        String oldPopupCampaignKey = electionRepository.getPopupCampaignKeyValue();
        shouldDisplayElectionDialog.postValue(new Event<>(electionConfiguration != null && (oldPopupCampaignKey == null || !oldPopupCampaignKey.equals(newPopupCampaignKey)) && !SessionData.isFirstLaunch() && electionRepository.getSubscriptionListValue().isEmpty()));
    }

    /**
     * Observes the available products until the first final resource, then detaches. The resource
     * content is not read here; the observation keeps the load active until it completes.
     */
    public void handleInAppProductInformation() {
        LiveData<ResourceBase<InAppPageInformation>> liveData = billingHelper.getAvailableProducts();
        liveData.observeForever(new Observer<ResourceBase<InAppPageInformation>>() {

            @Override
            public void onChanged(ResourceBase<InAppPageInformation> resourceBase) {
                // Removing the observer from inside onChanged needs this to be the observer, which
                // is why an anonymous class is used: in a lambda, this would be the ViewModel.
                if (resourceBase!= null && resourceBase.isFinal()) {
                    liveData.removeObserver(this);
                }
            }
        });
    }

    /**
     * Loads kiosk products for the favorite edition code and the selected front page's edition
     * code, each falling back to an empty string, then hands both codes and the products to
     * KioskPromoHelper. When shouldSetNotification is true, it counts the editions of the first
     * universe returned by the map iterator that were published today with a version date after
     * the last kiosk consultation. With no recorded consultation, every edition published today
     * counts. Example: three editions, two published today with version dates after yesterday's
     * consultation, give 2.
     */
    public void handleKioskFeatures(boolean shouldSetNotification) {
        Edition favoriteEdition = favoriteEditionRepository.getFavoriteEditionValue();
        FrontPageLayout frontPage = screenLayoutRepository.getSelectedFrontPageValue();
        String code;
        String latestEditionCode = "";
        if (favoriteEdition != null && !StringUtils.isEmpty(favoriteEdition.getCode())) {
            code = favoriteEdition.getCode();
        } else {
            code = "";
        }

        if (frontPage != null && !StringUtils.isEmpty(frontPage.getEditionCode())) {
            latestEditionCode = frontPage.getEditionCode();
        }

        LiveData<ResourceBase<KioskProducts>> src = newspaperRepository.getDatedEditions(code, latestEditionCode);
        // Copies are needed because code and latestEditionCode are reassigned above, and a lambda
        // can only capture effectively final locals.
        String finalCode = code;
        String finalLatestEditionCode = latestEditionCode;
        kioskLiveData.addSource(src, kioskProductsResourceBase -> {
            if (kioskProductsResourceBase != null && kioskProductsResourceBase.isFinal()) {
                kioskLiveData.removeSource(src);
                int newKioskCount = 0;
                if (kioskProductsResourceBase.isSuccess() && kioskProductsResourceBase.getData() != null) {
                    KioskProducts kioskProducts = kioskProductsResourceBase.getData();
                    KioskPromoHelper.INSTANCE.setFavoriteEditionCode(finalCode);
                    KioskPromoHelper.INSTANCE.setDigitalEditionCode(finalLatestEditionCode);
                    KioskPromoHelper.INSTANCE.setKioskProducts(kioskProducts);
                    if(shouldSetNotification) {
                        List<DatedEdition> datedEditions = null;
                        if (!kioskProducts.getUniverseMap().isEmpty()) {
                            datedEditions = kioskProducts.getUniverseMap().entrySet().iterator().next().getValue();
                        }
                        if (datedEditions != null && !datedEditions.isEmpty()) {
                            Date kioskLastConsultationDate = newspaperRepository.getKioskLastConsultation();
                            Date currentDate = new Date();
                            for (DatedEdition datedEdition : datedEditions) {
                                if (DateExtensionKt._isSameDay(datedEdition.getPublicationDate(), currentDate)&& (kioskLastConsultationDate ==null || datedEdition.getVersionDate().after(kioskLastConsultationDate))) {
                                    newKioskCount++;
                                }
                            }
                        }
                    }
                }
                // Posted on every final state, so a failed load or a false flag resets the count
                // to 0 rather than keeping the previous value.
                kioskLiveData.postValue(newKioskCount);
            }
        });
    }

    /**
     * After the user answers the first rating prompt, clears any stored asking date so
     * checkCampaign's one-week branch no longer fires. Nothing is saved when there is no stored
     * campaign or no date.
     */
    public void handleUserActionOnInitialRating(boolean hasLikedApp) {
        RateCampaign rateCampaignPersistence = rateRepository.loadLastCampaign();
        if (rateCampaignPersistence != null) {
            if (rateCampaignPersistence.getAskingDate() != null) {
                rateCampaignPersistence.setAskingDate(null);
                rateRepository.saveCampaign(rateCampaignPersistence);
            }
        }
    }

    /**
     * Removes the two observeForever observers; without this they would keep the repositories'
     * LiveData pointing at this ViewModel after it is cleared.
     */
    @Override
    public void onCleared() {
        if (connectionLiveData != null) {
            connectionLiveData.removeObserver(connectionObserver);
        }
        if (notificationModels != null) {
            notificationModels.removeObserver(notificationObserver);
        }
        super.onCleared();
    }

    /**
     * Toggles the stored asking date. The first press stores now, which checkCampaign treats as
     * due again after seven days, and tags remind later. A press while a date is stored clears it
     * and tags the do-not-rate action, so the reminder branch stops. Nothing happens without a
     * stored campaign.
     */
    public void remindLater() {
        RateCampaign rateCampaignPersistence = rateRepository.loadLastCampaign();
        if (rateCampaignPersistence != null) {
            if (rateCampaignPersistence.getAskingDate() == null) {
                rateCampaignPersistence.setAskingDate(new Date());
                rateRepository.saveCampaign(rateCampaignPersistence);
                AnalyticsHelper.tagClickOnRemindMeLater();
            } else {
                rateCampaignPersistence.setAskingDate(null);
                rateRepository.saveCampaign(rateCampaignPersistence);
                AnalyticsHelper.tagClickOnDontRateAppButton();
            }
        }
    }


    /**
     * When the device already has a session, it is refreshed through autoConnect with
     * tryToAutoconnectWithLocalIdentifiers true, so any failure falls back to the saved
     * credentials; otherwise the saved credentials are tried directly.
     */
    private void handleAutomaticConnection() {
        if (DeviceUtils.isUserConnected()) {
            connectionLiveData = userRepository.autoConnect();
            connectionObserver = getConnectionObserver(connectionLiveData, true);
            connectionLiveData.observeForever(connectionObserver);
        } else {
            autoConnectWithLocalIdentifiers();
        }
    }

    /**
     * Posts the configuration once when it loads successfully and, only when the kiosk feature is
     * activated, passes its kiosk promo settings to KioskPromoHelper. A failed load posts nothing,
     * so getGlobalConfiguration stays without a value.
     */
    private void handleGlobalConfiguration() {
        LiveData<ResourceBase<GlobalConfiguration>> src = globalConfigurationRepository.getGlobalConfiguration();
        globalConfigurationLiveData.addSource(src, globalConfigurationResourceBase -> {
            if (globalConfigurationResourceBase != null && globalConfigurationResourceBase.isFinal()) {
                globalConfigurationLiveData.removeSource(src);
                GlobalConfiguration globalConfiguration = globalConfigurationResourceBase.getData();
                if (globalConfigurationResourceBase.isSuccess() && globalConfiguration != null) {
                    globalConfigurationLiveData.postValue(globalConfigurationResourceBase.getData());
                    if (ApplicationData.isKioskFeatureActivated()) {
                        KioskPromoHelper.INSTANCE.setKioskPromoConfiguration(globalConfiguration.getKioskPromoConfiguration());
                    }
                }
            }
        });
    }

    /**
     * Syncs push subscriptions with the server's notification models, after removing any previous
     * observer so a repeated call never leaves two attached. The primary model is the first one
     * flagged primary, and without one nothing is sent. Stored subscriptions still present on the
     * server are kept and the primary is appended if absent. Example: server models A (primary), B
     * and C with stored B and D give [B, A], and D is dropped. With no stored subscriptions the
     * list sent stays empty.
     */
    private void handleNotificationModelUpdate() {
        if (notificationObserver != null && notificationModels != null) {
            notificationModels.removeObserver(notificationObserver);
        }
        notificationModels = notificationModelRepository.getNotificationModels();
        notificationObserver = new Observer<ResourceBase<List<NotificationModel>>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<List<NotificationModel>> listResource) {
                if (listResource != null && listResource.isFinal()) {
                    notificationModels.removeObserver(this);
                    if (listResource.isSuccess() && listResource.getData() != null && listResource.getData().size() > 0) {
                        List<NotificationModel> models = listResource.getData();
                        NotificationModel primaryNotificationModel = null;
                        for (NotificationModel model : models) {
                            if (model.isPrimary()) {
                                primaryNotificationModel = model;
                                break;
                            }
                        }
                        if (primaryNotificationModel != null) {
                            List<NotificationModel> currentUserNotifications = new ArrayList<>();
                            List<NotificationModel> subscriptions = notificationModelRepository.getSubscribedNotificationModelsValue();
                            if (subscriptions != null && subscriptions.size() > 0) {
                                for (NotificationModel subscription : subscriptions) {
                                    // Matching relies on NotificationModel equality, so a
                                    // subscription counts as present when equals finds it in the
                                    // server list.
                                    if (models.contains(subscription)) {
                                        currentUserNotifications.add(subscription);
                                    }
                                }
                                if (!currentUserNotifications.contains(primaryNotificationModel)) {
                                    currentUserNotifications.add(primaryNotificationModel);
                                }
                            }
                            OneSignalHelper.handleUserSubscription(currentUserNotifications);
                        }
                    }
                }
            }
        };
        notificationModels.observeForever(notificationObserver);
    }

    /**
     * Counts launches since two weeks ago. At four or more, it fetches a rating campaign, passing
     * the last stored campaign id or an empty string, and keeps a successful result in
     * rateCampaign for checkCampaign. Example: five launches in the window trigger the fetch,
     * three do not. The first non-null count removes the source, so the count is evaluated once
     * per ViewModel.
     */
    private void handleRatingCampaign() {
        Date dateLimit = DateExtensionKt._addDays(new Date(), NUMBER_OF_DAYS_FOR_TWO_WEEKS);
        LiveData<Integer> src = rateRepository.getNumberOfLaunch(dateLimit);
        shouldAppreciateDialogBeDisplayed().addSource(src, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                if (integer != null) {
                    shouldDisplayAppreciateDialog.removeSource(src);
                    if (integer >= 4) {
                        RateCampaign rateCampaignPersistence = rateRepository.loadLastCampaign();
                        String lastCampaignId = "";
                        if (rateCampaignPersistence != null) {
                            lastCampaignId = rateCampaignPersistence.getCampaignId();
                        }
                        LiveData<ResourceBase<RateCampaign>> src2 = rateRepository.getRatingCampaign(lastCampaignId);
                        // The campaign fetch is attached to the same mediator, so it also runs
                        // only while the appreciate-dialog LiveData is observed.
                        shouldDisplayAppreciateDialog.addSource(src2, new Observer<ResourceBase<RateCampaign>>() {
                            @Override
                            public void onChanged(@Nullable ResourceBase<RateCampaign> rateCampaignResourceBase) {
                                if (rateCampaignResourceBase != null && rateCampaignResourceBase.isFinal()) {
                                    shouldDisplayAppreciateDialog.removeSource(src2);
                                    RateCampaign rateCampaign = rateCampaignResourceBase.getData();
                                    if (rateCampaignResourceBase.isSuccess() && rateCampaign != null) {
                                        // The qualified this is required because the local
                                        // rateCampaign shadows the field.
                                        MainActivityViewModel.this.rateCampaign = rateCampaign;
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Counts live-news contents newer than getComparisonDate, using the publication date and
     * falling back to the generic date when it is null, then saves now as the timeline date and
     * posts the count. A successful but empty list posts nothing and leaves the saved date
     * unchanged; a failed load posts null.
     */
    private void handleTimelineNumberOfContent() {
        LiveData<ResourceBase<ContentListDto>> src = contentRepository.getContents(ApplicationData.getLiveNewsKeywordRelativeUrl(), NUMBER_OF_CONTENTS);
        timelineLiveData.addSource(src, new Observer<ResourceBase<ContentListDto>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<ContentListDto> contentListDtoResourceBase) {
                if (contentListDtoResourceBase != null && contentListDtoResourceBase.isFinal()) {
                    timelineLiveData.removeSource(src);
                    ContentListDto contentListDto = contentListDtoResourceBase.getData();
                    if (contentListDtoResourceBase.isSuccess() && contentListDto != null) {
                        List<ContentLight> contentLightList = contentListDto.contents;
                        if (contentLightList != null && !contentLightList.isEmpty()) {
                            Date comparisonDate = getComparisonDate();
                            int numberOfNewsOnTimeline = 0;
                            for (ContentLight contentLight : contentLightList) {
                                Date contentDate = contentLight.getPublicationDate() != null ? contentLight.getPublicationDate() : contentLight.getDate();
                                if (contentDate.after(comparisonDate)) {
                                    numberOfNewsOnTimeline++;
                                }
                            }
                            timelineRepository.saveTimelineDate(new Date());
                            timelineLiveData.postValue(numberOfNewsOnTimeline);
                        }
                    } else {
                        timelineLiveData.postValue(null);
                    }
                }
            }
        });
    }

    /**
     * Returns the later of today's midnight and the stored display date. Example: a display date
     * of 10:00 today is after midnight and is returned; a date from yesterday, or none, yields
     * midnight today, so only contents from today can be counted.
     */
    private Date getComparisonDate() {
        Date lastEditionDate = timelineRepository.getTimelineDisplayDate();
        Date today = DateExtensionKt._getMidnightDate(new Date());
        if (lastEditionDate != null && lastEditionDate.after(today)) {
            return lastEditionDate;
        }
        return today;
    }

    /**
     * Builds a one-shot observer for a login result. Success with accepted terms stores the user
     * unless anonymous and records the anonymous flag; success with terms not accepted, or without
     * data, logs out. Error, no data and network error either retry with the saved credentials
     * when tryToAutoconnectWithLocalIdentifiers is true, or log out.
     */
    private Observer<ResourceBase<ConnectionDto>> getConnectionObserver(final LiveData<ResourceBase<ConnectionDto>> liveData, final boolean tryToAutoconnectWithLocalIdentifiers) {

        return new Observer<ResourceBase<ConnectionDto>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<ConnectionDto> connectionDtoResourceBase) {
                if (connectionDtoResourceBase != null && connectionDtoResourceBase.isFinal()) {
                    liveData.removeObserver(this);
                    if (connectionDtoResourceBase.isSuccess()) {
                        ConnectionDto connectionDto = connectionDtoResourceBase.getData();
                        if (connectionDto != null && connectionDto.getHasValidatedCgu()) {
                            if (!connectionDto.isAnonymous()) {
                                userRepository.setCurrentUser(connectionDto.getUser());
                            }
                            userRepository.setIsUserAnonymous(connectionDto.isAnonymous());
                        } else {
                            userRepository.logoutUser();
                        }
                    } else if (connectionDtoResourceBase.isError() || connectionDtoResourceBase.isNoData() || connectionDtoResourceBase.isNetworkError()) {
                        if (tryToAutoconnectWithLocalIdentifiers) {
                            autoConnectWithLocalIdentifiers();
                        } else {
                            // The cast to ResourceError is only reached when isError is true, so
                            // no-data and network errors never clear the saved password.
                            if (connectionDtoResourceBase.isError() && shouldDeleteUserPassword(((ResourceError) connectionDtoResourceBase).returnCode)) {
                                userRepository.setUserPassword("");
                            }
                            userRepository.logoutUser();
                        }
                    }
                }
            }
        };
    }

    /**
     * Return codes 522 and 525 keep the saved password; every other error code clears it.
     */
    private boolean shouldDeleteUserPassword(int returnCode) {
        return returnCode != 522 && returnCode != 525;
    }

    /**
     * Records this launch with the current date; the second argument is the same two-week limit
     * that handleRatingCampaign uses when counting launches.
     */
    private void storeLaunchDate() {
        rateRepository.saveLaunchDate(new LaunchDateEntity(new Date()), DateExtensionKt._addDays(new Date(), NUMBER_OF_DAYS_FOR_TWO_WEEKS));
    }

    /**
     * conf must not be null, since its portal configuration is read directly; call this before
     * handleElectionCampaign or storeDisplayingOfElectionDialog.
     */
    public void setElectionConfigurations(ElectionConfiguration conf) {
        electionConfiguration = conf;
        electionPortalConfiguration = conf.getPortalConfiguration();
    }


    /**
     * Saves the current popup campaign key so the next handleElectionCampaign call with the same
     * key posts false; electionConfiguration must already be set or this throws.
     */
    public void storeDisplayingOfElectionDialog() {
        electionRepository.storeDisplayingOfElectionPopUp(electionConfiguration.getPopupCampaignKey());
    }

    /**
     * Categories that a Result can carry.
     */
    public enum Type {CONTENT, LIST, EXTERNAL, ELECTION, NONE}

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing ViewModel; it
     * pairs a Type with a payload of any type.
     */
    public class Result<T> {

        private Type type;
        private T content;

        public Result(Type type, T content) {
            this.type = type;
            this.content = content;
        }

        public T getContent() {
            return content;
        }

        public Type getType() {
            return type;
        }
    }

    /**
     * Reads every dependency from the application once, in its constructor, and passes the same
     * instances to each ViewModel it creates.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final ApplicationVersionRepository repository;
        private final boolean shouldOnBoardingBeDisplayed;
        private final ContentRepository contentRepository;
        private final UserRepository userRepository;
        private final ReadLaterHelper readLaterHelper;
        private final NotificationModelRepository notificationModelRepository;
        private final RateRepository rateRepository;
        private UserCapabilitiesHelper userCapabilitiesHelper;
        private TimelineRepository timelineRepository;
        private ElectionRepository electionRepository;
        private PurchaseOrderRepository purchaseOrderRepository;
        private NewspaperRepository newspaperRepository;
        private ScreenLayoutRepository screenLayoutRepository;
        private FavoriteEditionRepository favoriteEditionRepository;
        private GlobalConfigurationRepository globalConfigurationRepository;
        private MenuRepository menuRepository;
        private ThemeRepository themeRepository;
        private BillingHelper billingHelper;
        private NavigationHelper navigationHelper;


        /**
         * shouldOnBoardingBeDisplayed is passed through unchanged and forces the onboarding Event
         * to true whatever the stored state.
         */
        public Factory(@NonNull BaseApplication application, boolean shouldOnBoardingBeDisplayed) {
            repository = application.getApplicationVersionRepository();
            this.shouldOnBoardingBeDisplayed = shouldOnBoardingBeDisplayed;
            contentRepository = application.getContentRepository();
            readLaterHelper = application.getReadLaterHelper();
            userRepository = application.getUserRepository();
            notificationModelRepository = application.getNotificationModelRepository();
            rateRepository = application.getRateRepository();
            userCapabilitiesHelper = application.getUserCapabilitiesHelper();
            timelineRepository = application.getTimelineRepository();
            electionRepository = application.getElectionRepository();
            purchaseOrderRepository = application.getOrderRepository();
            newspaperRepository = application.getNewsPaperRepository();
            screenLayoutRepository = application.getScreenLayoutRepository();
            favoriteEditionRepository = application.getFavoriteEditionRepository();
            navigationHelper = application.getNavigationHelper();
            globalConfigurationRepository = application.getGlobalConfigurationRepository();
            menuRepository = application.getMenuRepository();
            themeRepository = application.getThemeRepository();
            billingHelper = application.getBillingHelper();
        }

        /**
         * Ignores modelClass and always builds a MainActivityViewModel; the cast is unchecked, so
         * requesting another class only fails where the caller uses the result.
         */
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new MainActivityViewModel(repository, shouldOnBoardingBeDisplayed, contentRepository, userRepository, notificationModelRepository, rateRepository, readLaterHelper, userCapabilitiesHelper, timelineRepository, electionRepository,purchaseOrderRepository,newspaperRepository,favoriteEditionRepository, screenLayoutRepository, navigationHelper, globalConfigurationRepository, menuRepository, themeRepository, billingHelper);
        }
    }

}
