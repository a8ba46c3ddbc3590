/*
 * Serves city lists as paged LiveData backed by the CityDao database, and refreshes that database
 * from the location-menu web service at most once per 24 hours per repository instance.
 * handleSavingAndLoadingData builds a NetworkBoundResource from the network call, save step,
 * freshness test and database query defined here. It then rewraps that resource's status-based
 * Resource into ResourceSuccess, ResourceError or ResourceLoading. getCities and
 * getCitiesForSearch differ only in the DAO query they supply.
 */
package com.e_i.presse.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.businessmodel.location.City;
import com.e_i.presse.core.extensions.DateExtensionKt;
import com.e_i.presse.core.repository.NetworkBoundResource;
import com.e_i.presse.core.repository.NetworkResponse;
import com.e_i.presse.core.repository.RepositoryBase;
import com.e_i.presse.core.repository.Resource;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceError;
import com.e_i.presse.core.repository.ResourceLoading;
import com.e_i.presse.core.repository.ResourceSuccess;
import com.e_i.presse.storage.database.CityDao;
import com.e_i.presse.webservice.location.CityWithAreaDto;
import com.e_i.presse.webservice.location.LocationMenuWebservice;

import java.util.Date;

public class CityRepository extends RepositoryBase {

    private static final int CACHE_IN_HOURS = 24;

    private CityDao cityDao;
    private AppExecutors appExecutors;
    /**
     * In-memory time of the last successful save; it is null after construction, so the first load
     * on a new instance always fetches.
     */
    private Date citiesLastUpdate = null;


    public CityRepository(AppExecutors appExecutors, CityDao cityDao) {
        super(appExecutors);

        this.appExecutors = appExecutors;
        this.cityDao = cityDao;
    }

    /**
     * Pages of 10 with placeholders off, so lists hold only loaded rows; a null factory yields a
     * null LiveData.
     */
    private <T> LiveData<PagedList<T>> getPagedList(DataSource.Factory<Integer, T> factory) {

        if (factory != null) {

            PagedList.Config config = new PagedList.Config.Builder()
                    .setEnablePlaceholders(false)
                    .setInitialLoadSizeHint(10)
                    .setPageSize(10)
                    .build();

            return new LivePagedListBuilder<>(factory, config)
                    .build();

        } else {
            return null;
        }
    }

    /**
     * dbCall is applied whenever the resource loads from the database, so the query it returns
     * decides which cities appear.
     */
    private <T> LiveData<ResourceBase<PagedList<T>>> handleSavingAndLoadingData(boolean isUserAuthenticated, final Function<Void, DataSource.Factory<Integer, T>> dbCall) {


        final MediatorLiveData<ResourceBase<PagedList<T>>> result = new MediatorLiveData<>();

        NetworkBoundResource<PagedList<T>, NetworkResponse<CityWithAreaDto>> source = new NetworkBoundResource<PagedList<T>, NetworkResponse<CityWithAreaDto>>(this.appExecutors) {

            @Override
            @NonNull
            public LiveData<NetworkResponse<CityWithAreaDto>> createCall() {

                final MediatorLiveData<NetworkResponse<CityWithAreaDto>> callResult = new MediatorLiveData<>();
                final LiveData<ResourceBase<CityWithAreaDto>> call = startWebService(new LocationMenuWebservice());

                // Waits for the first final web-service resource, then removes the source so later
                // emissions are ignored; a successful non-null payload becomes a result response
                // and anything else an exception response.
                callResult.addSource(call, resource -> {

                    if (resource.isFinal()) {

                        callResult.removeSource(call);

                        if (resource.isSuccess() && resource.getData() != null) {
                            callResult.postValue(new NetworkResponse<>(resource.getData()));
                        } else {
                            callResult.postValue(new NetworkResponse<>(new Exception("data is null")));
                        }
                    }
                });

                return callResult;
            }

            @Override
            public void saveCallResult(@NonNull NetworkResponse<CityWithAreaDto> response) {

                // The database and timestamp change only when both areas and cities are present;
                // otherwise the cache age stays as it was.
                if (response.result != null && response.result.getAreas() != null && response.result.getCities() != null) {

                    citiesLastUpdate = new Date();

                    cityDao.insertNewCities(response.result.getAreas(), response.result.getCities());
                }
            }

            @Override
            public boolean shouldFetch(@Nullable PagedList<T> data) {
                // Fetches when never updated or once 24 hours have passed: after a save at 08:00,
                // loads before 08:00 the next day read only the database.
                return citiesLastUpdate == null || new Date().after(DateExtensionKt._addHours(citiesLastUpdate, CACHE_IN_HOURS));
            }

            @Override
            @NonNull
            public LiveData<PagedList<T>> loadFromDb() {
                // dbCall ignores its Void input, so null is passed.
                return getPagedList(dbCall.apply(null));
            }
        };

        // The raw Resource's data is cast back to PagedList<T> and forwarded with every state, so
        // the list it holds travels with success, error and loading alike.
        result.addSource(source.asLiveData(), (Observer<Resource>) listResource -> {

            if (listResource != null) {

                switch (listResource.status) {

                    case SUCCESS:
                        result.postValue(new ResourceSuccess<>((PagedList<T>) listResource.data));
                        break;

                    case ERROR:
                        // A null message becomes an empty string; the return code passes through
                        // unchanged.
                        result.postValue(new ResourceError<>(listResource.message != null ? listResource.message : "", listResource.returnCode, (PagedList<T>) listResource.data));
                        break;

                    default:
                        // Any status other than SUCCESS or ERROR is reported as loading.
                        result.postValue(new ResourceLoading<>((PagedList<T>) listResource.data));
                        break;
                }
            }
        });

        return result;
    }


    public LiveData<ResourceBase<PagedList<City>>> getCities(boolean isUserAuthenticated) {

        return handleSavingAndLoadingData(isUserAuthenticated, new Function<Void, DataSource.Factory<Integer, City>>() {

            @Override
            public DataSource.Factory<Integer, City> apply(Void input) {
                return cityDao.getCities();
            }
        });
    }

    public LiveData<ResourceBase<PagedList<City>>> getCitiesForSearch(final String search, boolean isUserAuthenticated) {

        return handleSavingAndLoadingData(isUserAuthenticated, new Function<Void, DataSource.Factory<Integer, City>>() {

            @Override
            public DataSource.Factory<Integer, City> apply(Void input) {

                if (search != null) {
                    // A trailing % wildcard is appended, so "Par" is passed as "Par%"; a null
                    // search falls back to the full city list.
                    return cityDao.getCitiesForSearchName(search + "%");
                } else {
                    return cityDao.getCities();
                }
            }
        });
    }



}
