/*
 * Backs the front-page selection screen. On creation it requests the front-page layouts from the
 * screen layout repository, and it exposes those layouts, a paged city search result and the
 * currently selected front page as LiveData for the fragment to observe. Each repository answer
 * arrives wrapped in a ResourceBase. The two mediators forward only successful, non-null data, and
 * they stop observing a source once it reports a final state. Choosing a layout records its
 * edition for analytics and stores it in the repository, whose own selected-front-page LiveData is
 * exposed unchanged.
 */
package com.e_i.presse.view.onboarding.frontpages;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout;
import com.e_i.presse.businessmodel.location.City;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.repository.CityRepository;
import com.e_i.presse.repository.ScreenLayoutRepository;

import java.util.List;

/**
 * FrontPageSelectionViewModel
 * View model class for the fragment selecting a page when no edition is selected.
 */
@SuppressLint("SyntheticAccessor")
class FrontPageSelectionViewModel extends ViewModel {
    private final CityRepository cityRepository;
    private final ScreenLayoutRepository screenLayoutRepository;
    private final boolean isInSettingsMode;
    /**
     * Fed by at most one search source at a time, tracked in citySearchSource, so results of an
     * earlier query stop reaching observers once a new search starts.
     */
    private final MediatorLiveData<PagedList<City>> cityLiveData;
    private final MediatorLiveData<List<FrontPageLayout>> frontPagesLiveData;
    private final LiveData<FrontPageLayout> selectedFrontPageLayout;
    /**
     * Last search source added to cityLiveData, or null before the first search; kept so the next
     * search can detach it.
     */
    private LiveData<ResourceBase<PagedList<City>>> citySearchSource;

    /**
     * Captures the repositories from the application and the settings flag, so ViewModelProvider
     * can reach the private constructor; create ignores modelClass and always builds a
     * FrontPageSelectionViewModel, so it must only be requested for that class.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        /**
         * Permettre son injection dans le Application Context en le stockant en interne.
         */
        private final ScreenLayoutRepository screenLayoutRepository;
        private final CityRepository cityRepository;
        private final boolean isInSettingsMode;

        @SuppressLint("SyntheticAccessor")
        public Factory(@NonNull BaseApplication application, boolean isInSettingsMode) {
            this.screenLayoutRepository = application.getScreenLayoutRepository();
            this.cityRepository = application.getCityRepository();
            this.isInSettingsMode = isInSettingsMode;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new FrontPageSelectionViewModel(screenLayoutRepository, cityRepository, isInSettingsMode);
        }
    }

    /**
     * private constructor.
     * To use with Factory.
     *
     */
    private FrontPageSelectionViewModel(ScreenLayoutRepository screenLayoutRepository,
                                        CityRepository cityRepository,
                                        boolean isInSettingsMode) {
        this.screenLayoutRepository = screenLayoutRepository;
        this.cityRepository = cityRepository;
        this.isInSettingsMode = isInSettingsMode;

        cityLiveData = new MediatorLiveData<>();
        frontPagesLiveData = new MediatorLiveData<>();
        // Obtained once from the repository; setSelectedFrontPageLayout writes to the repository
        // and never to this field, so updates arrive only through the repository's LiveData.
        selectedFrontPageLayout = screenLayoutRepository.getSelectedFrontPage();

        // Starting the request here means the list begins loading as soon as the view model
        // exists, and because the view model is retained, the load is not repeated on
        // configuration changes.
        refreshLayouts();

    }

    private void refreshLayouts() {
        // Authentication state is read only at request time; refreshLayouts is called only from
        // the constructor, so a later login or logout does not re-query the layouts.
        final LiveData<ResourceBase<List<FrontPageLayout>>> liveData = screenLayoutRepository.getFrontPages(SessionData.isUserAuthenticated());
        frontPagesLiveData.addSource(liveData, new Observer<ResourceBase<List<FrontPageLayout>>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<List<FrontPageLayout>> listResource) {
                if (listResource != null) {
                    // Intermediate states keep flowing until the resource is final; the source is
                    // removed before the post, so the final value is still delivered.
                    if (listResource.isFinal()) {
                        frontPagesLiveData.removeSource(liveData);
                    }
                    // Failed or empty responses are ignored, so the last good list stays visible.
                    if (listResource.isSuccess() && listResource.getData() != null) {
                        // postValue delivers on the main thread later, so
                        // getFrontPageLayoutListValue may still return the old list right after
                        // this runs.
                        frontPagesLiveData.postValue(listResource.getData());
                    }
                }
            }
        });
    }

    /**
     * Scans the current list and returns the first layout flagged as default; returns null while
     * the list has not loaded yet or when no layout is flagged.
     */
    public FrontPageLayout getDefaultFrontPageLayout() {
        if (getFrontPageLayoutListValue() != null) {
            for (FrontPageLayout fpl : getFrontPageLayoutListValue()) {
                if (fpl.isDefaultFrontPage()) {
                    return fpl;
                }
            }
        }
        return null;
    }

    /**
     * searchForCities
     * Cherche les villes disponibles à partir de la chaîne de caractère entrée par l'utilisateur
     */
    @SuppressLint("SyntheticAccessor")
    public void searchForCities(final String search) {
        // Detaching the previous query first prevents a slow earlier search from overwriting newer
        // results; for example, typing "Na" then "Nan" leaves only the "Nan" source attached.
        if (citySearchSource != null) {
            cityLiveData.removeSource(citySearchSource);
        }
        final LiveData<ResourceBase<PagedList<City>>> liveData = cityRepository.getCitiesForSearch(search, SessionData.isUserAuthenticated());
        citySearchSource = liveData;
        cityLiveData.addSource(liveData, new Observer<ResourceBase<PagedList<City>>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<PagedList<City>> pagedListResource) {
                if (pagedListResource != null) {
                    if (pagedListResource.isFinal()) {
                        cityLiveData.removeSource(liveData);
                    }
                    if (pagedListResource.isSuccess() && pagedListResource.getData() != null) {
                        cityLiveData.postValue(pagedListResource.getData());
                    }
                }
            }
        });
    }


    /**
     * A null layout is ignored; otherwise the edition is sent to analytics before the selection is
     * persisted.
     */
    public void setSelectedFrontPageLayout(FrontPageLayout frontPageLayout) {
        if (frontPageLayout != null) {
            AnalyticsHelper.setUserEdition(frontPageLayout.getEdition());
            screenLayoutRepository.setSelectedFrontPage(frontPageLayout);
        }
    }

    public LiveData<PagedList<City>> getCities() {
        return cityLiveData;
    }

    public LiveData<List<FrontPageLayout>> getFrontPageLayoutList() {
        return frontPagesLiveData;
    }

    /**
     * Synchronous snapshot of the mediator; null until the first successful response has been
     * posted.
     */
    public List<FrontPageLayout> getFrontPageLayoutListValue() {
        return frontPagesLiveData.getValue();
    }

    public LiveData<FrontPageLayout> getSelectedFrontPage() {
        return selectedFrontPageLayout;
    }


    public boolean isInSettingsMode() {
        return isInSettingsMode;
    }
}
