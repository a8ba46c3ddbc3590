/*
 * Manages election subscriptions and the election pop-up campaign key, held in two preference
 * storages, and calls the town-search and subscription-update web services. Town search returns a
 * LiveData fed by a listener, and only the latest search is tracked. Subscription changes compute
 * a delta of target towns against the stored list, send it as a JSON array and return those towns.
 * clearSubscriptionAndPromotion unsubscribes the stored list before emptying both storages.
 */
package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.ElectionSubscription
import com.e_i.presse.businessmodel.ElectionTown
import com.e_i.presse.businessmodel.ElectionTownList
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.repository.ResourceError
import com.e_i.presse.core.repository.ResourceNetworkError
import com.e_i.presse.core.repository.ResourceNoData
import com.e_i.presse.core.repository.ResourceSuccess
import com.e_i.presse.core.webservice.WebServiceListenerBase2
import com.e_i.presse.storage.preferences.ElectionPromotionStorage
import com.e_i.presse.storage.preferences.ElectionSubscriptionStorage
import com.e_i.presse.utils.ElectionUtils
import com.e_i.presse.webservice.election.ElectionTownSearchWebService
import com.e_i.presse.webservice.notifications.SubscriptionUpdateWebservice
import com.ei.webservice.WebService
import com.ei.webservice.exceptions.ConnectionException
import com.ei.webservice.exceptions.NetworkException
import com.ei.webservice.exceptions.WebServiceException
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList

class ElectionRepository(appExecutors: AppExecutors,
                         private val electionSubscriptionStorage : ElectionSubscriptionStorage,
                         private val electionPromotionStorage : ElectionPromotionStorage) : RepositoryBase(appExecutors) {

    /**
     * Holds the search in flight. It is interrupted when a new search starts and cleared when any
     * search finishes.
     */
    private var previousSearchByNameWebService: ElectionTownSearchWebService? = null

    fun storeDisplayingOfElectionPopUp(campaignKey : String) {
        electionPromotionStorage.saveToStorage(campaignKey)
    }

    /**
     * Keeps only subscriptions whose electionKey equals key and overwrites storage with them. A
     * null or empty stored list results in an empty list being saved.
     */
    fun removeAllSubscriptionsFromPreviousElection(key: String){
        val cityList = electionSubscriptionStorage.loadFromStorageSynchronized()
        val inElectionCityList: MutableList<ElectionSubscription> = arrayListOf()
        if(!(cityList.isNullOrEmpty())) {
            for (city in cityList) {
                if (city.electionKey == key) {
                    inElectionCityList.add(city)
                }
            }
        }
        saveCityList(inElectionCityList)
    }

    fun saveCityList(electionSubscriptions: List<ElectionSubscription>)
    {
        electionSubscriptionStorage.saveToStorage(electionSubscriptions.toMutableList())
    }

    fun clearSubscriptionAndPromotion()
    {
        // The unsubscription must run before storage is emptied, because updateSubscription reads
        // the stored list to compute its delta.
        val oldSubscriptionList = electionSubscriptionStorage.loadFromStorageSynchronized()
        if(oldSubscriptionList != null) {
            updateSubscription(oldSubscriptionList, false)
        }
        electionSubscriptionStorage.saveToStorage(ArrayList())
        // An empty string overwrites the stored pop-up campaign key.
        electionPromotionStorage.saveToStorage("")
    }

    fun getSearchedTowns(id: String?, name: String?): LiveData<ResourceBase<ElectionTownList>> {

        val result = MutableLiveData<ResourceBase<ElectionTownList>>()

        // Both arguments are required: a null id or name throws NullPointerException here, before
        // any request starts.
        id!!
        name!!

        val listener = object : WebServiceListenerBase2<List<ElectionTown>>() {

            override fun onServiceFinished(webService: WebService) {
                previousSearchByNameWebService = null
            }

            // The town list is paired with the searched name. postValue delivers it on the main
            // thread, so this may be called from a background thread.
            override fun resultParsed(data: List<ElectionTown>) {
                super.resultParsed(data)

                result.postValue(ResourceSuccess<ElectionTownList>(ElectionTownList(data, name)))
            }

            override fun onError(e: WebServiceException, webService: WebService) {
                super.onError(e, webService)

                // Network and connection failures map to ResourceNetworkError; every other
                // web-service error maps to ResourceNoData.
                val resource : ResourceError<ElectionTownList> =
                    if (e is NetworkException || e is ConnectionException) ResourceNetworkError()
                    else ResourceNoData()

                result.postValue(resource)
            }
        }

        val webService = ElectionTownSearchWebService(id, name, listener)
        // The previous search is interrupted before the new one is recorded and started, so at
        // most one search is tracked.
        previousSearchByNameWebService?.let {
            it.interrupt()
        }

        previousSearchByNameWebService = webService

        startWebService(webService)
        return result
    }

    fun getSubscriptionList(): LiveData<List<ElectionSubscription>>{
        return electionSubscriptionStorage.loadFromStorage() as LiveData<List<ElectionSubscription>>
    }

    fun getSubscriptionListValue(): List<ElectionSubscription>?{
        return electionSubscriptionStorage.loadFromStorageSynchronized()
    }

    fun getPopupCampaignKeyValue(): String? {
        return electionPromotionStorage.loadFromStorageSynchronized()
    }

    fun clearTownList(){
        // Stores null rather than an empty list, unlike clearSubscriptionAndPromotion.
        electionSubscriptionStorage.saveToStorage(null)
    }

    fun updateSubscription(subscription: ElectionSubscription, isSubscription: Boolean) : List<String> {
        return updateSubscription(listOf(subscription), isSubscription)
    }

    fun updateSubscription(subscriptions: List<ElectionSubscription>, isSubscription: Boolean) : List<String> {
        val jsArray = JSONArray()
        // The delta comes from ElectionUtils, given the stored list (possibly null) and the
        // requested subscriptions. For changed towns A and B with isSubscription false, the body
        // is [{"target":"A","subscribed":false},{"target":"B","subscribed":false}].
        val changedTowns = ElectionUtils.calculateTargetDelta(getSubscriptionListValue(), subscriptions)

        for (town in changedTowns) {
            val jsObject = JSONObject()
            jsObject.put("target", town)
            jsObject.put("subscribed", isSubscription)
            jsArray.put(jsObject)
        }

        val service = SubscriptionUpdateWebservice(jsArray.toString())
        // The request is started without waiting. Callers get the changed towns immediately, and
        // storage is not updated here.
        startWebService(service)

        return changedTowns
    }
}
