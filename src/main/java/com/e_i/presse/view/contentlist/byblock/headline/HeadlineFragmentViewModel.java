/*
 * Backs a paged headline list for the front page selected in the screen-layout repository,
 * building a data-source factory whose ad flags combine the global configuration, session
 * authorisation and user capabilities. Two mediator streams are exposed: one-shot onboarding
 * events fed by front-page refreshes, and a kiosk-promo refresh signal fed by edition, download
 * and capability changes. The cached selectedFrontPage field is shared by the data-source, URL and
 * analytics methods, and kioskPromoWasTagged limits the promo display tag to once per screen view.
 * Since MediatorLiveData listens to its sources only while observed, the view must observe both
 * streams for these reactions to run.
 */
package com.e_i.presse.view.contentlist.byblock.headline;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockList;
import com.e_i.presse.businessmodel.newspaper.DatedEdition;
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase;
import com.e_i.presse.businessmodel.newspaper.Edition;
import com.e_i.presse.core.repository.ItemKeyedDataSourceBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.kiosk.KioskPromoHelper;
import com.e_i.presse.helpers.nativeads.taboola.TaboolaHelper;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.FavoriteEditionRepository;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.repository.NewspaperRepository;
import com.e_i.presse.repository.ScreenLayoutRepository;
import com.e_i.presse.repository.content.ContentRepository;
import com.e_i.presse.repository.content.HeadlineLayoutDataSource;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.view.PagedContentListByBlockViewModelBase;

import java.util.Collections;
import java.util.List;

/**
 * Only the nested Factory can build it, because the constructor is private.
 */
class HeadlineFragmentViewModel extends PagedContentListByBlockViewModelBase {

    private static final int CACHE_IN_MINUTES = 15;
    private final LiveData<FrontPageLayout> selectedFrontPageLiveData;
    private final LiveData<Edition> favoriteEditionLiveData;
    private final LiveData<List<DownloadedProductBase>> downloadedProductsLiveData;
    private final MediatorLiveData<Boolean> shouldKioskPromoBeRefreshed;
    private final NewspaperRepository newspaperRepository;
    private final MediatorLiveData<Event<Boolean>> shouldDisplayOnBoarding;
    private final UserCapabilitiesHelper userCapabilitiesHelper;
    private FrontPageLayout selectedFrontPage;
    private final AppExecutors appExecutors;
    /**
     * Both ad flags start as TRUE and are overwritten in the constructor. A missing global
     * configuration also counts as enabled.
     */
    private Boolean isGAMSDKEnabledInConf = Boolean.TRUE;

    private Boolean isTaboolaEnabledInConf = Boolean.TRUE;

    @Override
    public ItemKeyedDataSourceBase.Factory<
            KeywordBlockLayout,
            ItemBase,
            KeywordBlockList> createDataSource() {

        // The local variable shadows the field. The field is replaced only when the repository has
        // a page, but the factory always gets the current value, null included.
        FrontPageLayout selectedFrontPage = screenLayoutRepository.getSelectedFrontPageValue();
        if (selectedFrontPage != null) {
            this.selectedFrontPage = selectedFrontPage;
            AnalyticsHelper.setUserEdition(selectedFrontPage.getEdition());
        }

        // Resetting here lets the next tagKioskPromoDisplay call send its tag again for the
        // reloaded list.
        kioskPromoWasTagged = false;

        // Google ads need all four conditions: capabilities allow ads, the GAM switch from
        // construction time is on, and an authorisation exists that permits Google ads. Taboola
        // needs its switch and a ready helper.
        return new HeadlineLayoutDataSource.Factory(
                selectedFrontPage,
                contentRepository,
                electionConfiguration,
                SessionData.getAdSpacing(),
                SessionData.isUserAuthenticated(),
                ApplicationData.isArticleAsEventActivated(),
                true,
                userCapabilitiesHelper.shouldAdsBeDisplayed() && isGAMSDKEnabledInConf && SessionData.getUserAuthorisation() != null && SessionData.getUserAuthorisation().isGoogleAdsAuthorised(),
                isTaboolaEnabledInConf && TaboolaHelper.INSTANCE.isReady(),
                appExecutors
        );
    }

    @Override
    public Integer getCacheDuration() {
        // Fixed at 15, whatever page is selected.
        return CACHE_IN_MINUTES;
    }

    @Override
    public int getPageSize() {
        return ApplicationData.getNumberOfContentsPerPage();
    }

    @Override
    public String getScreenUrl() {
        // Reads only the cached page, so it returns null until the constructor or createDataSource
        // has seen a selected page.
        return selectedFrontPage != null ? selectedFrontPage.getUrl() : null;
    }

    @Override
    public String getPageUrl() {
        // Unlike getScreenUrl, it falls back to the repository's current selection when nothing is
        // cached. For example, it still yields a URL if the page was null at construction and set
        // before any data source was created.
        if (this.selectedFrontPage != null) {
            return this.selectedFrontPage.getUrl();
        }

        final FrontPageLayout layout = screenLayoutRepository.getSelectedFrontPageValue();
        if (layout != null) {
            return layout.getUrl();
        }

        return null;
    }

    @Override
    public void onCleared() {
        // Detaches the sources added in the constructor. Sources added by refreshLayouts remove
        // themselves once their resource is final.
        shouldDisplayOnBoarding.removeSource(selectedFrontPageLiveData);

        shouldKioskPromoBeRefreshed.removeSource(selectedFrontPageLiveData);
        shouldKioskPromoBeRefreshed.removeSource(favoriteEditionLiveData);
        shouldKioskPromoBeRefreshed.removeSource(downloadedProductsLiveData);

        super.onCleared();
    }

    public void removeProductFromStorage(@NonNull DownloadedProductBase product) {
        // Wraps the single product in a one-element list, as the repository deletes in batches.
        newspaperRepository.deleteDownloadProducts(Collections.singletonList(product));
    }

    public LiveData<Event<Boolean>> shouldDisplayOnBoarding() {
        return shouldDisplayOnBoarding;
    }

    /**
     * Each call fetches the front pages for the given authentication state. Its listener acts only
     * on the first final resource and then detaches, so repeated calls do not pile up listeners.
     */
    public void refreshLayouts(final boolean isUserAuthenticated) {

        final LiveData<ResourceBase<List<FrontPageLayout>>> liveData = screenLayoutRepository.getFrontPages(isUserAuthenticated);

        shouldDisplayOnBoarding.addSource(
                liveData,
                resource -> {
                    if (resource != null && resource.isFinal()) {
                        // Removed before the checks, so a failed or empty final result also ends
                        // the subscription and posts no event.
                        shouldDisplayOnBoarding.removeSource(liveData);
                        if (resource.isSuccess() && resource.getData() != null && resource.getData().size() > 0) {
                            final List<FrontPageLayout> layouts = resource.getData();
                            final FrontPageLayout selectedLayout = screenLayoutRepository.getSelectedFrontPageValue();
                            // Matching uses equals. For example, with three layouts where the
                            // selected one equals index 1, the repository is given layouts.get(1),
                            // the instance from the fresh list, and false is posted. A null or
                            // absent selection gives the onboarding event true.
                            final int selectedLayoutPosition = layouts.indexOf(selectedLayout);
                            if (selectedLayout != null && selectedLayoutPosition >= 0) {
                                screenLayoutRepository.setSelectedFrontPage(layouts.get(selectedLayoutPosition));
                                // postValue hands the value to the main thread asynchronously.
                                // Several posts made before it runs collapse into the last one.
                                shouldDisplayOnBoarding.postValue(new Event<>(false));
                            } else {
                                // On n'a pas retrouvé le layout dejq sélectionné list
                                shouldDisplayOnBoarding.postValue(new Event<>(true));
                            }
                        }
                    }
                }
        );
    }

    // Indique si l'affichage du kiosk promo a déjà été taggé
    private boolean kioskPromoWasTagged = false;

    public LiveData<Boolean> shouldKioskPromoBeRefreshed() {
        return shouldKioskPromoBeRefreshed;
    }

    /**
     * Sent at most once until tagScreenViewInternal or createDataSource clears the flag. The
     * subscriber argument is true only for a subscriber without the essential capability.
     */
    public void tagKioskPromoDisplay() {
        if (selectedFrontPage != null
                && !StringUtils.isEmpty(selectedFrontPage.getUrl())
                && !kioskPromoWasTagged) {
            AnalyticsHelper.Kiosk.tagKioskPromoDisplay(
                    selectedFrontPage.getUrl(),
                    userCapabilitiesHelper.handleAsSubscriber() && !userCapabilitiesHelper.handleHasEssential(),
                    getPianoAnalyticProperties()
            );
            kioskPromoWasTagged = true;
        }
    }

    /**
     * Not limited by kioskPromoWasTagged, so every click is tagged while the page has a non-empty
     * URL.
     */
    public void tagKioskPromoMoreClick(String buttonText) {
        if (selectedFrontPage != null
                && !StringUtils.isEmpty(selectedFrontPage.getUrl())) {
            AnalyticsHelper.Kiosk.tagKioskPromoMoreClick(
                    buttonText,
                    selectedFrontPage.getUrl(),
                    userCapabilitiesHelper.handleAsSubscriber() && !userCapabilitiesHelper.handleHasEssential(),
                    getPianoAnalyticProperties()
            );
        }
    }

    /**
     * Rank is forwarded as given, along with the same subscriber-without-essential flag used by
     * the other kiosk tags.
     */
    public void tagKioskPromoProductClick(DatedEdition datedEdition, int rank) {
        if (selectedFrontPage != null
                && !StringUtils.isEmpty(selectedFrontPage.getUrl())) {
            AnalyticsHelper.Kiosk.tagKioskPromoProductClick(
                    datedEdition,
                    selectedFrontPage.getUrl(),
                    rank,
                    userCapabilitiesHelper.handleAsSubscriber() && !userCapabilitiesHelper.handleHasEssential(),
                    getPianoAnalyticProperties()
            );
        }
    }

    /**
     * Sent on every call that has a non-empty page URL, with no subscriber flag.
     */
    public void tagKioskPromoScroll() {
        if (selectedFrontPage != null
                && !StringUtils.isEmpty(selectedFrontPage.getUrl())) {
            AnalyticsHelper.Kiosk.tagKioskPromoScroll(selectedFrontPage.getUrl(), getPianoAnalyticProperties());
        }
    }

    /**
     * Only the page is null-checked here. Its URL is forwarded even if empty.
     */
    public void tagLibraMemoriaOpening() {
        if (selectedFrontPage != null) {
            AnalyticsHelper.External.tagOpenLibraObituariesFromHomepage(selectedFrontPage.getUrl());
        }
    }

    /**
     * Clears the promo flag only when the screen view is actually tagged. A null page or empty URL
     * leaves the previous flag state in place.
     */
    @Override
    public void tagScreenViewInternal() {
        if (selectedFrontPage != null
                && !StringUtils.isEmpty(selectedFrontPage.getUrl())) {

            AnalyticsHelper.tagMainListScreen(
                    selectedFrontPage.getUrl(),
                    getPianoAnalyticProperties(),
                    getDimensions(), selectedFrontPage.getTitle());

            // Permet de tagger à nouveau l'affichage du kiosk promo
            kioskPromoWasTagged = false;

        }
    }

    @Override
    public void tagContentOpening(ContentLight content) {

        // A null content sends no tag. Otherwise only its URL is used, with the fixed null, true
        // and false arguments.
        if (content != null) {
            AnalyticsHelper.ContentList.tagContentOpening(
                    null,
                    content.getUrl(),
                    true,
                    false
            );
        }
    }


    /**
     * Subscribes to the selected front page, favourite edition, downloaded products and kiosk
     * capability. It also reads the ad switches once from the global configuration.
     */
    private HeadlineFragmentViewModel(
            final @NonNull ContentRepository contentRepository,
            final @NonNull ScreenLayoutRepository screenLayoutRepository,
            final @NonNull FavoriteEditionRepository favoriteEditionRepository,
            @NonNull NewspaperRepository newspaperRepository,
            @NonNull AppExecutors appExecutors,
            final @NonNull ReadLaterHelper readLaterHelper,
            final @NonNull UserCapabilitiesHelper userCapabilitiesHelper,
            final GlobalConfigurationRepository globalConfigurationRepository) {

        // The lambda runs only with values the constructor captured, never with this class's
        // fields, because those are still unset while super runs. It reads the configuration fresh
        // on each call and passes null where createDataSource passes electionConfiguration.
        super(
                contentRepository,
                screenLayoutRepository,
                ignored -> {
                    FrontPageLayout selectedFrontPage = screenLayoutRepository.getSelectedFrontPageValue();
                    if (selectedFrontPage != null) {
                        AnalyticsHelper.setUserEdition(selectedFrontPage.getEdition());
                    }
                    // Si la configuration est null, les annonces sont affichées
                    Boolean taboolaAdsEnabled = globalConfigurationRepository.getGlobalConfigurationValue() == null || globalConfigurationRepository.getGlobalConfigurationValue().getTaboolaAdsSwitchOn();

                    Boolean isGAMEnable = globalConfigurationRepository.getGlobalConfigurationValue() == null || globalConfigurationRepository.getGlobalConfigurationValue().getNativeGamAdsSwitchOn();
                    return new HeadlineLayoutDataSource.Factory(
                            selectedFrontPage,
                            contentRepository,
                            null,
                            SessionData.getAdSpacing(),
                            SessionData.isUserAuthenticated(),
                            ApplicationData.isArticleAsEventActivated(),
                            true,
                            userCapabilitiesHelper.shouldAdsBeDisplayed() && isGAMEnable && SessionData.getUserAuthorisation() != null && SessionData.getUserAuthorisation().isGoogleAdsAuthorised(),
                            taboolaAdsEnabled && TaboolaHelper.INSTANCE.isReady(),
                            appExecutors
                    );
                },
                appExecutors,
                readLaterHelper,
                globalConfigurationRepository
        );

        this.newspaperRepository = newspaperRepository;
        this.userCapabilitiesHelper = userCapabilitiesHelper;
        this.appExecutors = appExecutors;

        // Seeds the cache so URLs and tags work before the first data source is created. It may be
        // null.
        selectedFrontPage = screenLayoutRepository.getSelectedFrontPageValue();

        selectedFrontPageLiveData = screenLayoutRepository.getSelectedFrontPage();
        favoriteEditionLiveData = favoriteEditionRepository.getFavoriteEdition();
        downloadedProductsLiveData = newspaperRepository.getDownloadedProducts();

        shouldKioskPromoBeRefreshed = new MediatorLiveData<>();
        shouldDisplayOnBoarding = new MediatorLiveData<>();

        /**
         * Met à jour la configuration utile aux annonces
         */
        isTaboolaEnabledInConf = globalConfigurationRepository.getGlobalConfigurationValue() == null || globalConfigurationRepository.getGlobalConfigurationValue().getTaboolaAdsSwitchOn();
        // Like the Taboola flag on the previous line, this is computed once here and is not
        // updated if the configuration changes later.
        isGAMSDKEnabledInConf = globalConfigurationRepository.getGlobalConfigurationValue() == null || globalConfigurationRepository.getGlobalConfigurationValue().getNativeGamAdsSwitchOn();

        shouldDisplayOnBoarding.addSource(
                selectedFrontPageLiveData,
                layout -> {
                    if (layout != null) {
                        // Compares against the page cached at the last data-source creation, not
                        // the previous emission. The argument is true when nothing is cached or
                        // the blocks differ, and false for a layout with the same blocks.
                        refresh(selectedFrontPage == null || !selectedFrontPage.areBlocksTheSame(layout));
                    }
                });

        // The downloaded list is only stored in KioskPromoHelper. No refresh value is posted for
        // it.
        shouldKioskPromoBeRefreshed.addSource(
                downloadedProductsLiveData,
                KioskPromoHelper.INSTANCE::setDownloadedProducts
        );

        // On s'abonne à la mise à jour de sa FrontPage afin d'observer le changement de son editionCode
        shouldKioskPromoBeRefreshed.addSource(
                selectedFrontPageLiveData,
                (layout) -> {
                    // Signals a refresh only when the new page has an edition code that differs
                    // from the one KioskPromoHelper holds. A null layout or code is ignored.
                    if (layout != null
                            && layout.getEditionCode() != null
                            && !layout.getEditionCode()
                                    .equals(KioskPromoHelper.INSTANCE.getDigitalEditionCode())) {
                        shouldKioskPromoBeRefreshed.postValue(true);
                    }
                });

        // On s'abonne à la mise à jour de l'édition préférée de l'utilisateur pour savoir si elle a changée
        shouldKioskPromoBeRefreshed.addSource(
                favoriteEditionLiveData,
                edition -> {
                    // Same pattern for the favourite edition, compared against the helper's
                    // favourite edition code.
                    if (edition != null && !edition.getCode().equals(KioskPromoHelper.INSTANCE.getFavoriteEditionCode())) {
                        shouldKioskPromoBeRefreshed.postValue(true);
                    }
                });

        // On s'abonne à l'état de la capability, dès qu'une valeur est reçue on notifie
        shouldKioskPromoBeRefreshed.addSource(
                userCapabilitiesHelper.shouldPromoteInAppKiosk(),
                (value) -> {
                    // Any non-null capability value, true or false, triggers a refresh.
                    if(value != null) {
                        shouldKioskPromoBeRefreshed.postValue(true);
                    }
                });

    }

    /**
     * Collects the two extra repositories from the application. The base factory supplies the
     * remaining dependencies passed to the constructor.
     */
    public static class Factory extends PagedContentListByBlockViewModelBase.Factory {

        protected final FavoriteEditionRepository favoriteEditionRepository;
        protected final NewspaperRepository newspaperRepository;

        public Factory(@NonNull BaseApplication app) {
            super(app);

            favoriteEditionRepository = app.getFavoriteEditionRepository();
            newspaperRepository = app.getNewsPaperRepository();
        }

        /**
         * modelClass is not inspected. A HeadlineFragmentViewModel is always built and cast to T
         * unchecked.
         */
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new HeadlineFragmentViewModel(
                    contentRepository,
                    screenLayoutRepository,
                    favoriteEditionRepository,
                    newspaperRepository,
                    appExecutors,
                    readLaterHelper,
                    userCapabilitiesHelper,
                    globalConfigurationRepository
            );
        }
    }

}
