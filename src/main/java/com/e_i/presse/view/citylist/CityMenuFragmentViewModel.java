/*
 * Keeps the city list as one MediatorLiveData, fed first by the repository's full list and then by
 * search queries. Each source is detached once it emits a final resource. Each new search replaces
 * the previous search source, so results of an older query stop arriving. Values are posted, so
 * they reach observers on the main thread.
 */
package com.e_i.presse.view.citylist;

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
import com.e_i.presse.businessmodel.location.City;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.repository.CityRepository;

class CityMenuFragmentViewModel extends ViewModel {

    /**
     * This is the single stream the fragment observes, while sources are added and removed behind
     * it.
     */
    private final MediatorLiveData<ResourceBase<PagedList<City>>> cityLiveData;
    private final CityRepository cityRepository;
    /**
     * Only the latest search source is kept here. The initial list source is not stored, so a
     * search does not detach it, and it stays attached until it emits a final resource.
     */
    private LiveData<ResourceBase<PagedList<City>>> searchSource;

    private CityMenuFragmentViewModel(final CityRepository cityRepository) {
        this.cityRepository = cityRepository;
        cityLiveData = new MediatorLiveData<>();
        final LiveData<ResourceBase<PagedList<City>>> liveData =
                cityRepository.getCities(SessionData.isUserAuthenticated());
        cityLiveData.addSource(liveData, new Observer<ResourceBase<PagedList<City>>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<PagedList<City>> pagedListResource) {
                if (pagedListResource != null) {
                    // A final resource ends this source, but it is still forwarded below.
                    if (pagedListResource.isFinal()) {
                        cityLiveData.removeSource(liveData);
                    }
                    if (pagedListResource.isSuccess() && pagedListResource.getData() != null) {
                        cityLiveData.postValue(pagedListResource);
                    }
                    // Every non-null resource is posted, including loading and error states.
                    // postValue keeps only the latest value if several are posted before dispatch.
                    cityLiveData.postValue(pagedListResource);
                }
            }
        });
    }

    public void getCitiesForSearch(final String searchKey, final boolean isUserAuthenticated) {
        final LiveData<ResourceBase<PagedList<City>>> liveData =
                cityRepository.getCitiesForSearch(searchKey, isUserAuthenticated);
        if (searchSource != null) {
            // Detaching the old search first stops a slow earlier query from overwriting newer
            // results.
            cityLiveData.removeSource(searchSource);
        }
        searchSource = liveData;

        cityLiveData.addSource(liveData, new Observer<ResourceBase<PagedList<City>>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<PagedList<City>> pagedListResource) {
                if (pagedListResource != null) {
                    if (pagedListResource.isFinal()) {
                        cityLiveData.removeSource(liveData);
                    }
                    // Unlike the initial source, only successful resources with data are
                    // forwarded. Loading and error states of a search leave the current list in
                    // place.
                    if (pagedListResource.isSuccess() && pagedListResource.getData() != null) {
                        cityLiveData.postValue(pagedListResource);
                    }
                }
            }
        });
    }

    public LiveData<ResourceBase<PagedList<City>>> getCitiesList() {
        return cityLiveData;
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final CityRepository cityRepository;

        public Factory(@NonNull BaseApplication application) {
            // The repository is read once, when the factory is built.
            cityRepository = application.getCityRepository();
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is ignored and this view model is always built, so the cast holds only
            // when this class is requested.
            return (T) new CityMenuFragmentViewModel(cityRepository);
        }
    }
}
