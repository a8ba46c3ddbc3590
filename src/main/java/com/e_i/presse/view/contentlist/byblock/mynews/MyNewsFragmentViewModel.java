/*
 * Holds the state of the custom news page: the stored screen layout, a derived onboarding flag,
 * the read-later count, and the paged data source built from the layout. A mediator watches the
 * repository's custom page. Each emission records the layout and posts the flag, which is true
 * when there is no layout or it has no blocks. Otherwise it refreshes the keywords when the last
 * successful update is missing or older than seven days, and reloads the list. Edits from the
 * fragment go into the repository through setSelectedScreenLayout. Ad switches come from global
 * configuration, and a missing configuration counts as enabled.
 */
package com.e_i.presse.view.contentlist.byblock.mynews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockList;
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout;
import com.e_i.presse.core.extensions.DateExtensionKt;
import com.e_i.presse.core.repository.ItemKeyedDataSourceBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.nativeads.taboola.TaboolaHelper;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.repository.ScreenLayoutRepository;
import com.e_i.presse.repository.content.ContentRepository;
import com.e_i.presse.repository.content.MyNewsLayoutDataSource;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.view.PagedContentListByBlockViewModelBase;

import java.util.Date;

class MyNewsFragmentViewModel extends PagedContentListByBlockViewModelBase
{
    /**
     * Last layout received from the repository. It is only assigned in the mediator callback and
     * is compared with the next one to tell refresh whether the layout changed.
     */
    private ScreenLayout selectedLayout;
    private LiveData<ScreenLayout> selectedContentBlock;
    private MediatorLiveData<Boolean> shouldDisplayOnBoarding;
    private static final int USER_CUSTOM_PAGE_UPDATE_DATE_IN_DAYS = 7;
    /**
     * Cache duration in minutes, returned by getCacheDuration.
     */
    private static final int CACHE_IN_MINUTES = 15;
    private UserCapabilitiesHelper userCapabilitiesHelper;
    private AppExecutors appExecutors;
    private LiveData<Integer> readLaterContentNumberLiveData;
    /**
     * These default to enabled and are overwritten in the constructor from global configuration.
     */
    private boolean isTaboolaEnabledInConf = true;
    private boolean isGAMSDKEnabledInConf = true;

    public MyNewsFragmentViewModel(final ContentRepository contentRepository, ScreenLayoutRepository pScreenLayoutRepository, final GlobalConfigurationRepository pGlobalConfigurationRepository, AppExecutors pAppExecutors, ReadLaterHelper pReadLaterHelper, final UserCapabilitiesHelper pUserCapabilitiesHelper)
    {
        // The base receives a function that builds the data source factory. It re-reads the
        // configuration and ad rights itself because instance fields cannot be used in an argument
        // to super.
        super(contentRepository, pScreenLayoutRepository, new Function<Void, ItemKeyedDataSourceBase.Factory<KeywordBlockLayout, ItemBase, KeywordBlockList>>() {
            @Override
            public ItemKeyedDataSourceBase.Factory<KeywordBlockLayout, ItemBase, KeywordBlockList> apply(Void input) {

                boolean shouldAdsBeDisplayed = pUserCapabilitiesHelper.shouldAdsBeDisplayed();

                boolean isTaboolaEnabledInConf = pGlobalConfigurationRepository.getGlobalConfigurationValue() == null || pGlobalConfigurationRepository.getGlobalConfigurationValue().getTaboolaAdsSwitchOn();
                boolean isGAMSDKEnabledInConf = pGlobalConfigurationRepository.getGlobalConfigurationValue() == null || pGlobalConfigurationRepository.getGlobalConfigurationValue().getNativeGamAdsSwitchOn();

                // Display ads need the user capability, the GAM switch, and a non-null
                // authorisation granting Google ads. Taboola needs its switch and the helper being
                // ready.
                MyNewsLayoutDataSource.Factory factory = new MyNewsLayoutDataSource.Factory(pScreenLayoutRepository.getUserCustomPageValue(), contentRepository, SessionData.getAdSpacing(), SessionData.isUserAuthenticated(),
                        false, true, shouldAdsBeDisplayed && isGAMSDKEnabledInConf &&
                        SessionData.getUserAuthorisation() != null &&
                        SessionData.getUserAuthorisation().isGoogleAdsAuthorised(),  isTaboolaEnabledInConf && TaboolaHelper.INSTANCE.isReady(), pAppExecutors);

                return factory;
            }
        }, pAppExecutors, pReadLaterHelper, pGlobalConfigurationRepository);
        this.isTaboolaEnabledInConf = (pGlobalConfigurationRepository.getGlobalConfigurationValue() == null || pGlobalConfigurationRepository.getGlobalConfigurationValue().getTaboolaAdsSwitchOn());
        this.isGAMSDKEnabledInConf = (pGlobalConfigurationRepository.getGlobalConfigurationValue() == null || pGlobalConfigurationRepository.getGlobalConfigurationValue().getNativeGamAdsSwitchOn());
        this.userCapabilitiesHelper = pUserCapabilitiesHelper;
        this.appExecutors = pAppExecutors;
        this.selectedContentBlock = pScreenLayoutRepository.getUserCustomPage();
        shouldDisplayOnBoarding = new MediatorLiveData<>();
        shouldDisplayOnBoarding.addSource(selectedContentBlock, new Observer<ScreenLayout>()
        {
            @Override
            public void onChanged(@Nullable ScreenLayout pScreenLayout)
            {
                // Compared before selectedLayout is overwritten below, otherwise the check would
                // always see the new layout.
                boolean isSameLayout = isSameLayout(selectedLayout, pScreenLayout);
                boolean lShouldDisplayOnBoarding = false;
                // null means there is no layout previously stored
                if(pScreenLayout == null || pScreenLayout.getBlocks().isEmpty())
                {
                    lShouldDisplayOnBoarding = true;
                }
                selectedLayout = pScreenLayout;
                // postValue delivers later on the main thread, so the fragment gets the flag after
                // this callback returns.
                shouldDisplayOnBoarding.postValue(lShouldDisplayOnBoarding);
                if(lShouldDisplayOnBoarding == false)
                {
                    updateUserCustomPage();
                    // Same blocks in the same order give refresh(false); moving a block to first
                    // makes index 0 differ and gives refresh(true).
                    MyNewsFragmentViewModel.this.refresh(isSameLayout == false);
                }
            }
        });
        this.readLaterContentNumberLiveData = pReadLaterHelper.getNumberOfReadLaterContents();
    }

    /**
     * Equal when both are null, or when both have the same size and blocks are equal pairwise in
     * order; [A, B] against [B, A] is false. With exactly one null, the identity test returns
     * false.
     */
    private boolean isSameLayout(ScreenLayout pScreenLayout1, ScreenLayout pScreenLayout2) {
        if(pScreenLayout1 != null && pScreenLayout2 != null)
        {
            if(pScreenLayout1.getBlocks().size() == pScreenLayout2.getBlocks().size())
            {
                for (int i = 0; i < pScreenLayout1.getBlocks().size(); i++) {
                    if (pScreenLayout1.getBlocks().get(i).equals(pScreenLayout2.getBlocks().get(i)) == false) {
                        return false;
                    }
                }
                return true;
            }
            else {
                return false;
            }

        }
        return pScreenLayout1 == pScreenLayout2;

    }

    private void updateUserCustomPage()
    {
        Date userCustomPageUpdateDateValue = this.screenLayoutRepository.getUserCustomPageUpdateDateValue();
        // With a last update 8 days ago, now is after last plus 7 days, so keywords are refreshed;
        // at 6 days nothing is requested.
        if(userCustomPageUpdateDateValue == null || new Date().after(DateExtensionKt._addDays(userCustomPageUpdateDateValue, USER_CUSTOM_PAGE_UPDATE_DATE_IN_DAYS)))
        {
            final LiveData<ResourceBase<ScreenLayout>> updatedUserCustomPage = this.screenLayoutRepository.updateUserCustomPageKeywords(this.screenLayoutRepository.getUserCustomPageValue());
            // The request is observed through the mediator, so it only runs while the onboarding
            // flag has an active observer.
            this.shouldDisplayOnBoarding.addSource(updatedUserCustomPage, new Observer<ResourceBase<ScreenLayout>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<ScreenLayout> pScreenLayoutResourceBase)
                {
                    if(pScreenLayoutResourceBase != null && pScreenLayoutResourceBase.isFinal())
                    {
                        // The source is removed on the first final result. The date is only stored
                        // on success with data, so after a failure the next layout emission
                        // requests again.
                        shouldDisplayOnBoarding.removeSource(updatedUserCustomPage);
                        if(pScreenLayoutResourceBase.isSuccess())
                        {
                            ScreenLayout data = pScreenLayoutResourceBase.getData();
                            if(data != null)
                            {
                                MyNewsFragmentViewModel.this.screenLayoutRepository.setUserCustomPageUpdateDate(new Date());
                                MyNewsFragmentViewModel.this.screenLayoutRepository.setUserCustomPage(data, false);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public ItemKeyedDataSourceBase.Factory<KeywordBlockLayout, ItemBase, KeywordBlockList> createDataSource()
    {
        // Builds the same factory as the constructor function but uses the switch values read at
        // construction.
        MyNewsLayoutDataSource.Factory factory = new MyNewsLayoutDataSource.Factory(this.screenLayoutRepository.getUserCustomPageValue(), contentRepository, SessionData.getAdSpacing(), SessionData.isUserAuthenticated(),
                false, true, userCapabilitiesHelper.shouldAdsBeDisplayed() && isGAMSDKEnabledInConf && SessionData.getUserAuthorisation() != null &&
                SessionData.getUserAuthorisation().isGoogleAdsAuthorised(), isTaboolaEnabledInConf && TaboolaHelper.INSTANCE.isReady(), appExecutors);

        return factory;
    }

    @Override
    public void onCleared() {
        // Detaches the repository source before the base cleanup.
        this.shouldDisplayOnBoarding.removeSource(this.selectedContentBlock);
        super.onCleared();
    }

    public static class Factory extends PagedContentListByBlockViewModelBase.Factory
    {

        public Factory(@NonNull BaseApplication application)
        {
            super(application);
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass)
        {
            // Always builds this view model with the factory's shared repositories and helpers,
            // cast to the requested type.
            return (T) new MyNewsFragmentViewModel(this.contentRepository, this.screenLayoutRepository, globalConfigurationRepository, this.appExecutors, this.readLaterHelper, this.userCapabilitiesHelper);
        }
    }

    @Override
    public void tagScreenViewInternal()
    {
        // Nothing is tagged until a layout has been received. The tag carries the number of
        // blocks.
        if(this.selectedLayout != null && this.selectedLayout.getBlocks() != null) {
            AnalyticsHelper.tagMyNewsScreen(getPianoAnalyticProperties(), getDimensions(), selectedLayout.getBlocks().size());
        }
    }

    @Nullable
    @Override
    public String getPageUrl() {
        return "/mes-actus";
    }

    @Override
    public Integer getCacheDuration() {
        return Integer.valueOf(CACHE_IN_MINUTES);
    }

    @Override
    public int getPageSize() {
        return ApplicationData.getNumberOfContentsPerPage();
    }

    public LiveData<Integer> getReadLaterContentNumberLiveData() {
        return readLaterContentNumberLiveData;
    }

    public ScreenLayout getSelectedLayout()
    {
        return selectedLayout;
    }

    public void setSelectedScreenLayout(final ScreenLayout pSelectedLayout)
    {
        // Only writes to the repository; selectedLayout changes when the mediator next receives a
        // layout.
        screenLayoutRepository.setUserCustomPage(pSelectedLayout);
    }

    public LiveData<Boolean> shouldDisplayOnBoarding()
    {
        return shouldDisplayOnBoarding;
    }

    @Override
    public String getScreenUrl() {
        return "/mes-actus";
    }

    @Override
    public void tagContentOpening(ContentLight pContentLight)
    {
        if(pContentLight != null) {
            // A null content is not tagged; otherwise the URL is sent with a null first argument.
            AnalyticsHelper.ContentList.tagContentOpening(null, pContentLight.getUrl(), false, true);
        }
    }
}
