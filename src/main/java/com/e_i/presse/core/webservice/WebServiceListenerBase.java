/*
 * Turns web service errors into failure states posted to a LiveData that the caller owns, and
 * ignores start and finish events. Nothing here posts a success value.
 */
package com.e_i.presse.core.webservice;

import androidx.lifecycle.MutableLiveData;

import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceNetworkError;
import com.e_i.presse.core.repository.ResourceNoData;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;
import com.ei.webservice.exceptions.ConnectionException;
import com.ei.webservice.exceptions.NetworkException;
import com.ei.webservice.exceptions.WebServiceException;

@Deprecated
public class WebServiceListenerBase<T> implements WebServiceListener {
    /**
     * Shared with the caller, which observes the posted resources.
     */
    protected final MutableLiveData<ResourceBase<T>> liveData;

    public WebServiceListenerBase(MutableLiveData<ResourceBase<T>> liveData) {
        this.liveData = liveData;
    }

    @Override
    public void onServiceStarted(WebService service) {
        // Do nothing
    }

    @Override
    public void onServiceFinished(WebService service) {
        // Do nothing
    }

    @Override
    public void onError(WebServiceException exception, WebService service) {
        // Network and connection failures become a network-error resource, and any other exception
        // becomes a no-data resource. postValue lets this run off the main thread.
        if (exception instanceof NetworkException || exception instanceof ConnectionException) {
            liveData.postValue(new ResourceNetworkError<T>());
        } else {
            liveData.postValue(new ResourceNoData<T>());
        }
    }
}
