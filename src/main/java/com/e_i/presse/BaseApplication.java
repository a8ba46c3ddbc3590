package com.e_i.presse;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;
import androidx.room.Room;

import com.e_i.presse.businessmodel.PurchaseOrder;
import com.e_i.presse.businessmodel.RateCampaign;
import com.e_i.presse.businessmodel.User;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.extensions.LisaExtensionsKt;
import com.e_i.presse.helpers.NavigationHelper;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.billing.BillingHelper;
import com.e_i.presse.helpers.contenthistory.NavigationHistoryHelper;
import com.e_i.presse.helpers.datededitiondownload.DatedEditionDownloadHelper;
import com.e_i.presse.helpers.dfpads.AdSpacing;
import com.e_i.presse.helpers.didomi.DidomiHelper;
import com.e_i.presse.helpers.googlesignin.GoogleSignInHelper;
import com.e_i.presse.helpers.kiosk.KioskDownloadHelper;
import com.e_i.presse.helpers.location.LocationHelper;
import com.e_i.presse.helpers.nativeads.taboola.TaboolaHelper;
import com.e_i.presse.helpers.notification.OneSignalHelper;
import com.e_i.presse.helpers.qualificationmode.QualificationModeHelper;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.helpers.suggestion.SuggestionHelper;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.helpers.usertagmanager.UserTagManagerHelper;
import com.e_i.presse.repository.AdConfigurationRepository;
import com.e_i.presse.repository.ApplicationVersionRepository;
import com.e_i.presse.repository.CityRepository;
import com.e_i.presse.repository.CommentRepository;
import com.e_i.presse.repository.ElectionRepository;
import com.e_i.presse.repository.FavoriteEditionRepository;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.repository.InAppPageInformationRepository;
import com.e_i.presse.repository.MenuRepository;
import com.e_i.presse.repository.NavigationHistoryRepository;
import com.e_i.presse.repository.NewspaperRepository;
import com.e_i.presse.repository.NotificationModelRepository;
import com.e_i.presse.repository.PurchaseOrderRepository;
import com.e_i.presse.repository.RateRepository;
import com.e_i.presse.repository.ScreenLayoutRepository;
import com.e_i.presse.repository.TemplateRepository;
import com.e_i.presse.repository.ThemeRepository;
import com.e_i.presse.repository.TimelineRepository;
import com.e_i.presse.repository.TownRepository;
import com.e_i.presse.repository.UserActionsRepository;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.repository.UserTagManagerRepository;
import com.e_i.presse.repository.WebMenuRepository;
import com.e_i.presse.repository.ZoomRepository;
import com.e_i.presse.repository.content.ContentRepository;
import com.e_i.presse.repository.content.ReadLaterContentRepository;
import com.e_i.presse.repository.pso.PsoRepository;
import com.e_i.presse.storage.PsoCategoryStorage;
import com.e_i.presse.storage.database.BaseDatabase;
import com.e_i.presse.storage.preferences.AnonymousAccountStorage;
import com.e_i.presse.storage.preferences.ApplicationVersionStorage;
import com.e_i.presse.storage.preferences.DownloadedProductsStorage;
import com.e_i.presse.storage.preferences.ElectionPromotionStorage;
import com.e_i.presse.storage.preferences.ElectionSubscriptionStorage;
import com.e_i.presse.storage.preferences.FavoriteEditionStorage;
import com.e_i.presse.storage.preferences.FrontPagesStorage;
import com.e_i.presse.storage.preferences.HorizontalMenuStorage;
import com.e_i.presse.storage.preferences.KioskConsultationStorage;
import com.e_i.presse.storage.preferences.MainMenuFolderStateStorage;
import com.e_i.presse.storage.preferences.MainMenuStorage;
import com.e_i.presse.storage.preferences.NavigationHistorySettingsStorage;
import com.e_i.presse.storage.preferences.NavigationHistoryStorage;
import com.e_i.presse.storage.preferences.NotificationModelsStorage;
import com.e_i.presse.storage.preferences.PurchaseOrderStorage;
import com.e_i.presse.storage.preferences.PurchaseScenarioStorage;
import com.e_i.presse.storage.preferences.QualificationModeStorage;
import com.e_i.presse.storage.preferences.RGPDOptOutStorage;
import com.e_i.presse.storage.preferences.RateCampaignStorage;
import com.e_i.presse.storage.preferences.ReadLaterContentStorage;
import com.e_i.presse.storage.preferences.SelectedFrontPageStorage;
import com.e_i.presse.storage.preferences.TemplateStorage;
import com.e_i.presse.storage.preferences.ThemeStorage;
import com.e_i.presse.storage.preferences.TimelineStorage;
import com.e_i.presse.storage.preferences.UserActionsStorage;
import com.e_i.presse.storage.preferences.UserCapabilitiesStorage;
import com.e_i.presse.storage.preferences.UserCustomPageStorage;
import com.e_i.presse.storage.preferences.UserCustomPageUpdateDateStorage;
import com.e_i.presse.storage.preferences.UserEmailStorage;
import com.e_i.presse.storage.preferences.UserPasswordStorage;
import com.e_i.presse.storage.preferences.ZoomStorage;
import com.e_i.presse.utils.AdIdUtils;
import com.e_i.presse.utils.DeviceUtils;
import com.e_i.presse.view.detailcontent.webviews.TemplateHelper;
import com.e_i.presse.view.utils.ImageLoadingUtils;
import com.e_i.presse.webservice.CustomCookieInterceptor;
import com.ei.EIApplication;
import com.ei.preferences.EIPreferences;
import com.ei.session.EISessionManager;
import com.ei.utils.EiCookieManager;
import com.ei.utils.acra.LogcrashSenderFactory;
import com.evdarix.foundation.Foundation;
import com.tbruyelle.rxpermissions2.Permission;

import java.io.File;
import java.util.Locale;
import java.util.Objects;

import okhttp3.OkHttpClient;

import org.acra.ReportField;
import org.acra.annotation.AcraCore;

@AcraCore(
        buildConfigClass = BuildConfig.class,
        reportSenderFactoryClasses = LogcrashSenderFactory.class,
        reportContent = {
                ReportField.APP_VERSION_CODE,
                ReportField.APP_VERSION_NAME,
                ReportField.AVAILABLE_MEM_SIZE,
                ReportField.BRAND,
                ReportField.BUILD,
                ReportField.CUSTOM_DATA,
                ReportField.DEVICE_ID,
                ReportField.DISPLAY,
                ReportField.DUMPSYS_MEMINFO,
                ReportField.FILE_PATH,
                ReportField.INSTALLATION_ID,
                ReportField.IS_SILENT,
                ReportField.PACKAGE_NAME,
                ReportField.PHONE_MODEL,
                ReportField.PRODUCT,
                ReportField.REPORT_ID,
                ReportField.STACK_TRACE,
                ReportField.THREAD_DETAILS,
                ReportField.TOTAL_MEM_SIZE,
                ReportField.USER_APP_START_DATE,
                ReportField.USER_CRASH_DATE
        }
)
public class BaseApplication extends EIApplication {

    private AdConfigurationRepository adConfigurationRepository;
    private AppExecutors appExecutors;
    private BillingHelper billingHelper;
    private CityRepository cityRepository;
    private CommentRepository commentRepository;
    private ContentRepository contentRepository;
    private BaseDatabase database;
    private DatedEditionDownloadHelper downloadHelper;
    private ElectionRepository electionRepository;
    private FavoriteEditionRepository favoriteEditionRepository;
    private GlobalConfigurationRepository globalConfigurationRepository;
    private GoogleSignInHelper googleSignInHelper;
    private InAppPageInformationRepository inAppPageInformationRepository;
    private LocationHelper locationHelper;
    private MenuRepository menuRepository;
    private NavigationHelper navigationHelper;
    private NavigationHistoryHelper navigationHistoryHelper;
    private NavigationHistoryRepository navigationHistoryRepository;
    private NewspaperRepository newspaperRepository;
    private NotificationModelRepository notificationModelRepository;
    private PurchaseOrder previousPurchase;
    private User previousUser;
    private PurchaseOrderRepository orderRepository;
    private PsoRepository psoRepository;
    private Preferences preferences;
    private RateRepository rateRepository;
    private ReadLaterContentRepository readLaterContentRepository;
    private ReadLaterHelper readLaterHelper;
    private ScreenLayoutRepository screenLayoutRepository;
    private SuggestionHelper suggestionHelper;
    private TemplateHelper templateHelper;
    private TemplateRepository templateRepository;
    private ThemeRepository themeRepository;
    private TimelineRepository timelineRepository;
    private TownRepository townRepository;
    private UserActionsRepository userActionsRepository;
    private UserCapabilitiesHelper userCapabilitiesHelper;
    private UserRepository userRepository;
    private UserTagManagerHelper userTagManagerHelper;
    private UserTagManagerRepository userTagManagerRepository;
    private ApplicationVersionRepository versionRepository;
    private WebMenuRepository webMenuRepository;
    private ZoomRepository zoomRepository;

    private String getRunningProcessName() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    private void initializeHelpers() {
        File downloadPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloadPath == null) {
            downloadPath = getFilesDir();
        }
        downloadHelper = new DatedEditionDownloadHelper(downloadPath.getAbsolutePath(),
                appExecutors, Foundation.createContext(this));
        billingHelper = new BillingHelper(this, appExecutors, orderRepository,
                userRepository, inAppPageInformationRepository);
        templateHelper = new TemplateHelper(getBaseContext(), appExecutors);
        locationHelper = new LocationHelper(this);
        readLaterHelper = new ReadLaterHelper(readLaterContentRepository, userRepository);
        navigationHistoryHelper = new NavigationHistoryHelper(navigationHistoryRepository);
        userCapabilitiesHelper = new UserCapabilitiesHelper(userRepository);
        googleSignInHelper = new GoogleSignInHelper(userRepository);
        suggestionHelper = new SuggestionHelper(appExecutors, contentRepository,
                screenLayoutRepository, navigationHistoryHelper);
        navigationHelper = new NavigationHelper(appExecutors, contentRepository, menuRepository,
                getOkHttpClient(), getBaseContext());
        userTagManagerHelper = new UserTagManagerHelper(userTagManagerRepository);
        TaboolaHelper.INSTANCE.initialize();
        AnalyticsHelper.initializeXiti(this);
        OneSignalHelper.initialize(this);
        DidomiHelper.initialize(this, userRepository);
        if (ApplicationData.qualificationModeEnabled()) {
            QualificationModeStorage qualificationModeStorage =
                    new QualificationModeStorage(preferences, appExecutors);
            QualificationModeHelper.INSTANCE.initialize(qualificationModeStorage);
        }
        ImageLoadingUtils.initialize(this, getOkHttpClient());
        EiCookieManager eiCookieManager = EiCookieManager.INSTANCE;
        LisaExtensionsKt._initialize(eiCookieManager, ApplicationData.getJsonWebserviceBaseUrl());
        KioskDownloadHelper.INSTANCE.initialize(newspaperRepository, downloadHelper);
    }

    private void initializeRepositories() {
        ApplicationVersionStorage versionStorage = new ApplicationVersionStorage(preferences, appExecutors);
        MainMenuStorage menuStorage = new MainMenuStorage(preferences, appExecutors);
        HorizontalMenuStorage horizontalMenuStorage =
                new HorizontalMenuStorage(preferences, appExecutors);
        DownloadedProductsStorage downloadedProductsStorage =
                new DownloadedProductsStorage(preferences, appExecutors);
        NotificationModelsStorage notificationModelsStorage =
                new NotificationModelsStorage(preferences, appExecutors);
        UserPasswordStorage userPasswordStorage = new UserPasswordStorage(preferences, appExecutors);
        UserEmailStorage userEmailStorage = new UserEmailStorage(preferences, appExecutors);
        PurchaseOrderStorage purchaseOrderStorage = new PurchaseOrderStorage(preferences, appExecutors);
        ZoomStorage zoomStorage = new ZoomStorage(preferences, appExecutors);
        ThemeStorage themeStorage = new ThemeStorage(preferences, appExecutors);
        FrontPagesStorage frontPagesStorage = new FrontPagesStorage(preferences, appExecutors);
        SelectedFrontPageStorage selectedFrontPageStorage =
                new SelectedFrontPageStorage(preferences, appExecutors);
        UserCustomPageStorage userCustomPageStorage = new UserCustomPageStorage(preferences, appExecutors);
        UserCustomPageUpdateDateStorage userCustomPageUpdateDateStorage =
                new UserCustomPageUpdateDateStorage(preferences, appExecutors);
        TemplateStorage templateStorage = new TemplateStorage(preferences, appExecutors);
        ReadLaterContentStorage readLaterContentStorage =
                new ReadLaterContentStorage(preferences, appExecutors);
        UserActionsStorage userActionsStorage = new UserActionsStorage(preferences, appExecutors);
        NavigationHistorySettingsStorage navigationHistorySettingsStorage =
                new NavigationHistorySettingsStorage(preferences, appExecutors);
        NavigationHistoryStorage navigationHistoryStorage =
                new NavigationHistoryStorage(preferences, appExecutors);
        RateCampaignStorage rateCampaignStorage = new RateCampaignStorage(preferences, appExecutors);
        UserCapabilitiesStorage userCapabilitiesStorage = new UserCapabilitiesStorage(preferences, appExecutors);
        TimelineStorage timelineStorage = new TimelineStorage(preferences, appExecutors);
        ElectionSubscriptionStorage electionSubscriptionStorage = new ElectionSubscriptionStorage(
                preferences, appExecutors);
        ElectionPromotionStorage electionPromotionStorage = new ElectionPromotionStorage(
                preferences, appExecutors);
        FavoriteEditionStorage favoriteEditionStorage = new FavoriteEditionStorage(preferences, appExecutors);
        PurchaseScenarioStorage purchaseScenarioStorage = new PurchaseScenarioStorage(preferences, appExecutors);
        AnonymousAccountStorage anonymousAccountStorage = new AnonymousAccountStorage(preferences, appExecutors);
        RGPDOptOutStorage rgpdOptOutStorage = new RGPDOptOutStorage(preferences, appExecutors);
        KioskConsultationStorage kioskConsultationStorage = new KioskConsultationStorage(preferences, appExecutors);
        PsoCategoryStorage psoCategoryStorage = new PsoCategoryStorage(preferences, appExecutors);
        MainMenuFolderStateStorage mainMenuFolderStateStorage = new MainMenuFolderStateStorage(preferences, appExecutors);
        versionRepository =
                new ApplicationVersionRepository(appExecutors, versionStorage);
        cityRepository = new CityRepository(appExecutors, database.cityDao());
        commentRepository = new CommentRepository(appExecutors);
        contentRepository = new ContentRepository(appExecutors, database.surveyVoteDao());
        menuRepository = new MenuRepository(appExecutors, menuStorage, horizontalMenuStorage, mainMenuFolderStateStorage);
        newspaperRepository = new NewspaperRepository(appExecutors, downloadedProductsStorage, kioskConsultationStorage);
        notificationModelRepository = new NotificationModelRepository(appExecutors, notificationModelsStorage);
        orderRepository = new PurchaseOrderRepository(appExecutors, purchaseOrderStorage, purchaseScenarioStorage);
        inAppPageInformationRepository = new InAppPageInformationRepository(appExecutors);
        townRepository = new TownRepository(appExecutors);
        userRepository = new UserRepository(appExecutors, userEmailStorage, userPasswordStorage,
                userCapabilitiesStorage, rgpdOptOutStorage, anonymousAccountStorage);
        zoomRepository = new ZoomRepository(appExecutors, zoomStorage);
        themeRepository = new ThemeRepository(appExecutors, themeStorage);
        screenLayoutRepository = new ScreenLayoutRepository(appExecutors, frontPagesStorage,
                selectedFrontPageStorage, userCustomPageStorage, userCustomPageUpdateDateStorage);
        templateRepository = new TemplateRepository(appExecutors, templateStorage);
        readLaterContentRepository = new ReadLaterContentRepository(appExecutors, readLaterContentStorage);
        userActionsRepository = new UserActionsRepository(appExecutors, userActionsStorage);
        navigationHistoryRepository = new NavigationHistoryRepository(appExecutors,
                navigationHistorySettingsStorage, navigationHistoryStorage);
        rateRepository = new RateRepository(appExecutors, database.launchDateDao(), rateCampaignStorage);
        webMenuRepository = new WebMenuRepository(appExecutors);
        timelineRepository = new TimelineRepository(appExecutors, timelineStorage);
        electionRepository = new ElectionRepository(appExecutors, electionSubscriptionStorage,
                electionPromotionStorage);
        favoriteEditionRepository = new FavoriteEditionRepository(appExecutors, favoriteEditionStorage);
        globalConfigurationRepository = new GlobalConfigurationRepository(electionRepository, appExecutors);
        psoRepository = new PsoRepository(psoCategoryStorage, appExecutors);
        adConfigurationRepository = new AdConfigurationRepository(appExecutors);
        userTagManagerRepository = new UserTagManagerRepository(appExecutors);
    }

    private void initializeSessionData() {
        String previousApplicationVersion = versionRepository.getApplicationVersionValue();
        boolean isFirstLaunch = StringUtils.isEmpty(previousApplicationVersion);
        boolean isFirstLaunchOfAppUpdate = isFirstLaunch
                || !previousApplicationVersion.equals(ApplicationData.getApplicationVersion());
        SessionData.setIsFirstLaunch(isFirstLaunch);
        SessionData.setIsFirstLaunchOfUpdate(isFirstLaunchOfAppUpdate);
        versionRepository.setApplicationVersion(ApplicationData.getApplicationVersion());
        AdSpacing adSpacing = new AdSpacing(this);
        SessionData.setAdSpacing(adSpacing);
        SessionData.setIsUserAuthenticated(DeviceUtils.isUserAuthenticated());
    }

    private void setWebViewPath() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            String processName = getRunningProcessName();
            if (!getApplicationContext().getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    @Override
    public void onCreate() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            setWebViewPath();
        }
        super.onCreate();
        appExecutors = new AppExecutors();
        database = Room.databaseBuilder(getApplicationContext(), BaseDatabase.class, "appdatabase")
                .build();
        SharedPreferences preferencesDatabase = getSharedPreferences("PREFERENCES",
                Context.MODE_PRIVATE);
        preferences = new Preferences(preferencesDatabase);
        initializeRepositories();
        AppCompatDelegate.setDefaultNightMode(getThemeRepository().getThemeValue());
        initializeHelpers();
        initializeSessionData();
        AdIdUtils.updateUserAdId(getBaseContext(), appExecutors);
        if (SessionData.isFirstLaunchOfUpdate()) {
            RateCampaign lastRateCampaign = rateRepository.loadLastCampaign();
            boolean isLastCampaignNotExecuted = lastRateCampaign != null
                    && lastRateCampaign.getAskingDate() != null;
            if (isLastCampaignNotExecuted) {
                lastRateCampaign.setAskingDate(null);
                rateRepository.saveCampaign(lastRateCampaign);
            }
        }
        if (SessionData.isFirstLaunchOfUpdate()) {
            electionRepository.clearTownList();
        }
        adConfigurationRepository.getAdConfigurationValue();
        userRepository.getCurrentUser().observeForever(currentUser -> {
            if (!Objects.equals(currentUser, previousUser)) {
                userCapabilitiesHelper.invalidate();
                userTagManagerHelper.invalidateCacheAndRefresh();
                if (currentUser != null) {
                    readLaterHelper.synchronizeReadLaterContents();
                } else {
                    readLaterHelper.emptyStorage();
                }
            }
            previousUser = currentUser;
        });
        orderRepository.getPurchaseOrder().observeForever(currentPurchase -> {
            if (!Objects.equals(currentPurchase, previousPurchase)) {
                userCapabilitiesHelper.invalidate();
                userTagManagerHelper.invalidateCacheAndRefresh();
            }
            previousPurchase = currentPurchase;
        });
    }

    @Override
    public OkHttpClient updateClientWithInterceptors(OkHttpClient client) {
        return super.updateClientWithInterceptors(
                client == null ? null :
                        client.newBuilder()
                                .addInterceptor(new CustomCookieInterceptor())
                                .build());
    }

    @NonNull
    @Override
    public String getLogcrashURL() {
        return ApplicationData.getJsonWebserviceBaseUrl() + "logcrash";
    }

    @Override
    public String getLogcrashAppName() {
        return getApplicationName();
    }

    @Override
    public String getLogcrashUsername() {
        return "";
    }

    public static BaseApplication getApplication() {
        return (BaseApplication) EIApplication.getApplication();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void cleanCaches() {

    }

    @Override
    public EIPreferences createPreferences() {
        return null;
    }

    public AdConfigurationRepository getAdConfigurationRepository() {
        return adConfigurationRepository;
    }

    public AppExecutors getAppExecutors() {
        return appExecutors;
    }

    @Override
    public Locale getApplicationLocale() {
        return null;
    }

    public String getApplicationName() {
        return getResources().getString(R.string.app_name);
    }

    public ApplicationVersionRepository getApplicationVersionRepository() {
        return versionRepository;
    }

    public BillingHelper getBillingHelper() {
        return billingHelper;
    }

    public CityRepository getCityRepository() {
        return cityRepository;
    }

    public CommentRepository getCommentRepository() {
        return commentRepository;
    }

    public ContentRepository getContentRepository() {
        return contentRepository;
    }

    public DatedEditionDownloadHelper getDownloadHelper() {
        return downloadHelper;
    }

    public ElectionRepository getElectionRepository() {
        return electionRepository;
    }

    public FavoriteEditionRepository getFavoriteEditionRepository() {
        return favoriteEditionRepository;
    }

    @Override
    public String getFileDownloadedProviderPath() {
        return null;
    }

    public GlobalConfigurationRepository getGlobalConfigurationRepository() {
        return globalConfigurationRepository;
    }

    public GoogleSignInHelper getGoogleSignInHelper() {
        return googleSignInHelper;
    }

    public LocationHelper getLocationHelper() {
        return locationHelper;
    }

    public MenuRepository getMenuRepository() {
        return menuRepository;
    }

    public NavigationHelper getNavigationHelper() {
        return navigationHelper;
    }

    public NavigationHistoryHelper getNavigationHistoryHelper() {
        return navigationHistoryHelper;
    }

    public NewspaperRepository getNewsPaperRepository() {
        return newspaperRepository;
    }

    public NotificationModelRepository getNotificationModelRepository() {
        return notificationModelRepository;
    }

    public PurchaseOrderRepository getOrderRepository() {
        return orderRepository;
    }

    public PsoRepository getPsoRepository() {
        return psoRepository;
    }

    public RateRepository getRateRepository() {
        return rateRepository;
    }

    public ReadLaterHelper getReadLaterHelper() {
        return readLaterHelper;
    }

    public ScreenLayoutRepository getScreenLayoutRepository() {
        return screenLayoutRepository;
    }

    @Override
    public EISessionManager getSessionManager() {
        return null;
    }

    public SuggestionHelper getSuggestionHelper() {
        return suggestionHelper;
    }

    public TemplateHelper getTemplateHelper() {
        return templateHelper;
    }

    public TemplateRepository getTemplateRepository() {
        return templateRepository;
    }

    public ThemeRepository getThemeRepository() {
        return themeRepository;
    }

    public TimelineRepository getTimelineRepository() {
        return timelineRepository;
    }

    public TownRepository getTownRepository() {
        return townRepository;
    }

    public UserActionsRepository getUserActionsRepository() {
        return userActionsRepository;
    }

    public UserCapabilitiesHelper getUserCapabilitiesHelper() {
        return userCapabilitiesHelper;
    }

    public UserRepository getUserRepository() {
        return userRepository;
    }

    public UserTagManagerHelper getUserTagManagerHelper() {
        return userTagManagerHelper;
    }

    public WebMenuRepository getWebMenuRepository() {
        return webMenuRepository;
    }

    public ZoomRepository getZoomRepository() {
        return zoomRepository;
    }

    @Override
    public void onPermissionDenied(FragmentManager fragmentManager, Permission permission) {
    }
}
