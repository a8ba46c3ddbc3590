/*
 * Keeps the ad configuration string in memory and serves it through NetworkBoundResource2, whose
 * overrides share currentObject and lastUpdateTime. A successful response stores the string and
 * stamps the time. shouldFetch and getAdConfigurationValue both treat the value as fresh until
 * CACHE_DURATION after that stamp. createCall bridges the webservice result through
 * AdConfigurationCallResultHandler.
 */
package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.core.extensions._addHours
import com.e_i.presse.core.repository.NetworkBoundResource2
import com.e_i.presse.core.repository.NetworkResponse
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.webservice.headerbidding.AdConfigurationWebservice
import java.util.Date

class AdConfigurationRepository(appExecutors: AppExecutors) : RepositoryBase(appExecutors) {

    private var currentObject: String? = null
    /**
     * This is set only together with currentObject after a successful call; null means nothing has
     * been fetched yet.
     */
    private var lastUpdateTime: Date? = null

    private val CACHE_DURATION = 2 // 2 hours

    fun getAdConfiguration(): LiveData<ResourceBase<String>> {
        val networkBoundResource: NetworkBoundResource2<String, NetworkResponse<String>> =
                object : NetworkBoundResource2<String, NetworkResponse<String>>(appExecutors) {

                    override fun saveCallResult(response: NetworkResponse<String>) {
                        if (response.successful) {
                            currentObject = response.result

                            lastUpdateTime = Date()
                        }
                    }

                    override fun shouldFetch(cachedValue: String?): Boolean {

                        if (currentObject != null && lastUpdateTime != null) {
                            val dateNow = Date()
                            // Example: with a value stored at 10:00 and CACHE_DURATION 2, the
                            // cutoff is 12:00. At 11:30 there is no fetch, and at exactly 12:00
                            // there is still none because after() is strict. At 12:01 a fetch
                            // happens.
                            if (!dateNow.after(lastUpdateTime!!._addHours(CACHE_DURATION))) return false
                        }

                        return true
                    }

                    override fun loadFromDb(): LiveData<String> {
                        // Builds a fresh LiveData holding the in-memory value. Because it is
                        // assigned through value rather than postValue, this must run on the main
                        // thread.
                        val liveData: MutableLiveData<String> = MediatorLiveData()
                        liveData.value = currentObject
                        return liveData
                    }

                    override fun createCall(): LiveData<NetworkResponse<String>> {
                        val liveData: MediatorLiveData<NetworkResponse<String>> = MediatorLiveData()
                        val resultLiveData = startWebService(AdConfigurationWebservice())

                        val onChanged: (ResourceBase<String>?) -> Unit = AdConfigurationCallResultHandler(liveData, resultLiveData)
                        liveData.addSource(resultLiveData, onChanged)
                        return liveData
                    }
                }
        return networkBoundResource.asLiveData()
    }

    fun getAdConfigurationValue(): String? {

        // Non-blocking read: returns the cached string while it is fresh. Otherwise it starts a
        // refresh whose result is visible only to later calls, and returns null.
        if (lastUpdateTime != null && !Date().after(lastUpdateTime!!._addHours(CACHE_DURATION))) {
            return currentObject
        }

        getAdConfiguration()
        return null
    }
}
