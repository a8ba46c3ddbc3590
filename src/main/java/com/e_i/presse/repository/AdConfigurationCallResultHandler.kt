/*
 * Forwards the final outcome of an ad-configuration web-service LiveData into a call-result
 * MediatorLiveData as a single NetworkResponse. The response carries the data on success and null
 * otherwise.
 */
package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.e_i.presse.core.repository.NetworkResponse
import com.e_i.presse.core.repository.ResourceBase

internal class AdConfigurationCallResultHandler(
        private val callResult: MediatorLiveData<NetworkResponse<String>>,
        private val resultLiveData: LiveData<ResourceBase<String>>
) : (ResourceBase<String>?) -> Unit {

    override fun invoke(resourceBase: ResourceBase<String>?) {
        // Loading and null updates are ignored. Detaching the source on the first final update
        // stops any later emission.
        if (resourceBase?.isFinal != true) return

        callResult.removeSource(resultLiveData)
        if (resourceBase.isSuccess && resourceBase.data != null)
            callResult.postValue(NetworkResponse<String>(resourceBase.data))
        else
            callResult.postValue(NetworkResponse(null))
    }
}
