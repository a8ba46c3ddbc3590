/*
 * Maps web service callbacks onto one LiveData of ResourceBase states: loading when a call starts,
 * success when a parsed result is passed to resultParsed, and otherwise an error state chosen by
 * exception type. postValue lets callbacks run on any thread.
 */
package com.e_i.presse.core.webservice

import androidx.lifecycle.MutableLiveData
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.repository.ResourceError
import com.e_i.presse.core.repository.ResourceLoading
import com.e_i.presse.core.repository.ResourceNetworkError
import com.e_i.presse.core.repository.ResourceNoData
import com.e_i.presse.core.repository.ResourceSuccess
import com.ei.webservice.WebService
import com.ei.webservice.WebServiceListener
import com.ei.webservice.exceptions.ConnectionException
import com.ei.webservice.exceptions.NetworkException
import com.ei.webservice.exceptions.ServiceException
import com.ei.webservice.exceptions.WebServiceException

open class WebServiceListenerBase2<T> : WebServiceListener {

    val liveData = MutableLiveData<ResourceBase<T>>()

    override fun onError(e: WebServiceException, webService: WebService) {
        if (e is ServiceException) {
            // Server-side failures keep the service's result message and code for observers.
            liveData.postValue(ResourceError(e.resultMessage, e.resultCode))
        } else if (e is NetworkException || e is ConnectionException) {
            liveData.postValue(ResourceNetworkError())
        } else {
            // Any other WebServiceException falls back to ResourceNoData.
            liveData.postValue(ResourceNoData())
        }
    }

    override fun onServiceStarted(webService: WebService) {
        liveData.postValue(ResourceLoading())
    }

    /**
     * Posts nothing, so the last posted state stays current.
     */
    override fun onServiceFinished(webService: WebService) {

    }

    open fun resultParsed(data: T) {
        liveData.postValue(ResourceSuccess(data))
    }

}
