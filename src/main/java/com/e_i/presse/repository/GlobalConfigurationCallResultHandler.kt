/*
 * Handles the final result of the global-configuration web service by forwarding it to the
 * call-result MediatorLiveData. On success, it also reconciles election subscriptions with the
 * received configuration through the repository's ElectionRepository.
 */
package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.e_i.presse.businessmodel.GlobalConfiguration
import com.e_i.presse.core.repository.NetworkResponse
import com.e_i.presse.core.repository.ResourceBase

internal class GlobalConfigurationCallResultHandler(
        private val callResult: MediatorLiveData<NetworkResponse<GlobalConfiguration>>,
        private val resultLiveData: LiveData<ResourceBase<GlobalConfiguration>>,
        private val repository: GlobalConfigurationRepository
) : (ResourceBase<GlobalConfiguration>?) -> Unit {

    override fun invoke(resourceBase: ResourceBase<GlobalConfiguration>?) {
        if (resourceBase?.isFinal != true) return

        // Detaching the source on the first final update ensures only one response is posted.
        callResult.removeSource(resultLiveData)
        if (resourceBase.isSuccess && resourceBase.data != null) {
            callResult.postValue(NetworkResponse(resourceBase.data!!))

            val electionConfiguration = resourceBase.data!!.electionConfiguration

            // An active election keeps only the subscriptions for its key. A missing or inactive
            // election clears all subscriptions and the pop-up key. A failed call leaves election
            // storage untouched.
            if (electionConfiguration != null && electionConfiguration.isElectionActive()) {
                repository.electionRepository.removeAllSubscriptionsFromPreviousElection(electionConfiguration.key)
            }
            else{
                repository.electionRepository.clearSubscriptionAndPromotion()
            }
        }
        else
            callResult.postValue(NetworkResponse(null))
    }
}
