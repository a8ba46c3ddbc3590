/*
 * Caches the global configuration in memory and serves it through NetworkBoundResource2, whose
 * overrides share currentObject and lastUpdateTime. A successful response stores the configuration
 * and stamps the time. shouldFetch and globalConfigurationValue both treat it as fresh until
 * CACHE_DURATION after that stamp. The call is bridged through
 * GlobalConfigurationCallResultHandler, which also receives this repository so it can update
 * election subscriptions.
 */
package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.GlobalConfiguration
import com.e_i.presse.core.extensions._addMinutes
import com.e_i.presse.core.repository.NetworkBoundResource2
import com.e_i.presse.core.repository.NetworkResponse
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.webservice.globalconfiguration.GlobalConfigurationWebservice
import java.util.Date

/**
 * electionRepository is internal so that GlobalConfigurationCallResultHandler can reach it.
 */
class GlobalConfigurationRepository(internal val electionRepository: ElectionRepository,
                                    appExecutors: AppExecutors) : RepositoryBase(appExecutors) {

    private var currentObject: GlobalConfiguration? = null
    /**
     * This is updated only together with currentObject after a successful response; null means no
     * fetch has succeeded yet.
     */
    private var lastUpdateTime: Date? = null

    private val CACHE_DURATION = 30 // 30 minutes

    fun getGlobalConfiguration(): LiveData<ResourceBase<GlobalConfiguration>> {
        val networkBoundResource: NetworkBoundResource2<GlobalConfiguration, NetworkResponse<GlobalConfiguration>> =
                object : NetworkBoundResource2<GlobalConfiguration, NetworkResponse<GlobalConfiguration>>(appExecutors) {

                    override fun saveCallResult(response: NetworkResponse<GlobalConfiguration>) {
                        if (response.successful) {
                            currentObject = response.result

                            lastUpdateTime = Date()
                        }
                    }

                    override fun shouldFetch(cachedValue: GlobalConfiguration?): Boolean {

                        if (currentObject != null && lastUpdateTime != null) {
                            val dateNow = Date()
                            // Example: with a value stored at 09:00 and CACHE_DURATION 30, the
                            // cutoff is 09:30. At 09:20, and at exactly 09:30, there is no fetch
                            // because after() is strict. At 09:31 a fetch happens.
                            if (!dateNow.after(lastUpdateTime!!._addMinutes(CACHE_DURATION))) return false
                        }

                        return true
                    }

                    override fun loadFromDb(): LiveData<GlobalConfiguration> {
                        // Wraps the in-memory value in a new LiveData. Assigning value directly
                        // requires the main thread.
                        val liveData: MutableLiveData<GlobalConfiguration> = MediatorLiveData()
                        liveData.value = currentObject
                        return liveData
                    }

                    override fun createCall(): LiveData<NetworkResponse<GlobalConfiguration>> {
                        val liveData: MediatorLiveData<NetworkResponse<GlobalConfiguration>> = MediatorLiveData()
                        val resultLiveData = startWebService(GlobalConfigurationWebservice())

                        val onChanged: (ResourceBase<GlobalConfiguration>?) -> Unit = GlobalConfigurationCallResultHandler(liveData, resultLiveData, this@GlobalConfigurationRepository)
                        liveData.addSource(resultLiveData,onChanged)
                        return liveData
                    }
                }
        return networkBoundResource.asLiveData()
    }

    /**
     * Non-blocking: returns the configuration while it is fresh. Otherwise it starts a refresh and
     * returns null, so callers must tolerate null until a later read.
     */
    val globalConfigurationValue: GlobalConfiguration? get() {

        if (lastUpdateTime != null && !Date().after(lastUpdateTime!!._addMinutes(CACHE_DURATION))) {
            return currentObject
        }

        getGlobalConfiguration()
        return null
    }
}
