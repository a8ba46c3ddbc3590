/*
 * Looks up towns for a postal code by running a city-search webservice. Its listener callbacks
 * become resources posted on one MutableLiveData: loading when the service starts, success with
 * the parsed towns, or an error.
 */
package com.e_i.presse.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.e_i.presse.businessmodel.Town;
import com.e_i.presse.core.AppExecutors;
import com.e_i.presse.core.repository.RepositoryBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceError;
import com.e_i.presse.core.repository.ResourceLoading;
import com.e_i.presse.core.repository.ResourceNetworkError;
import com.e_i.presse.core.repository.ResourceNoData;
import com.e_i.presse.core.repository.ResourceSuccess;
import com.e_i.presse.webservice.user.CitySearchWebservice;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.ConnectionException;
import com.ei.webservice.exceptions.NetworkException;
import com.ei.webservice.exceptions.WebServiceException;

import java.util.List;

public class TownRepository extends RepositoryBase {

    public TownRepository(AppExecutors appExecutors) {
        super(appExecutors);
    }

    public LiveData<ResourceBase<List<Town>>> getTownsByPostalCode(String postalCode)
    {
        // Every callback uses postValue, so callbacks may arrive on any thread. The LiveData is
        // returned before any callback runs, so observers may first see no value.
        final MutableLiveData<ResourceBase<List<Town>>> result = new MutableLiveData<>();

        startWebService(new CitySearchWebservice(postalCode, new CitySearchWebservice.Listener() {
            @Override public void onServiceStarted(WebService webService) {
                result.postValue(new ResourceLoading<>());
            }

            @Override public void onError(WebServiceException error, WebService webService) {
                // Network and connection exceptions become ResourceNetworkError, and any other
                // webservice error is reported as ResourceNoData. Both are assigned to a
                // ResourceError variable, so both types extend ResourceError.
                ResourceError error1 = ((error instanceof NetworkException || error instanceof ConnectionException) ? new ResourceNetworkError<>() : new ResourceNoData<List<Town>>());

                result.postValue(error1);
            }

            // Posts nothing, so the last resource observers see is whatever townListParsed or
            // onError sent.
            @Override public void onServiceFinished(WebService webService) {
            }

            @Override
            public void townListParsed(List<Town> towns) {
                // The list is passed on as given, so an empty list is still reported as success.
                result.postValue(new ResourceSuccess<>(towns));
            }
        }));

        return result;
    }



}
