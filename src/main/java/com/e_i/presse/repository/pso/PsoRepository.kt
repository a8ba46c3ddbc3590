/*
 * Exposes the leisure-event webservices as LiveData. Categories go through NetworkBoundResource2,
 * which reads them from PsoCategoryStorage and refetches when the cache is missing or stale. Every
 * other method returns the startWebService result for one webservice request. Freshness is tracked
 * in lastUpdateTime, held only in memory on this repository, so a new instance refetches
 * categories on its first call even when storage holds data.
 */
package com.e_i.presse.repository.pso

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.e_i.presse.AppExecutors
import com.e_i.presse.businessmodel.pso.PsoDetail
import com.e_i.presse.businessmodel.pso.PsoResults
import com.e_i.presse.businessmodel.pso.`object`.Category
import com.e_i.presse.businessmodel.pso.`object`.Location
import com.e_i.presse.core.extensions._addHours
import com.e_i.presse.core.repository.NetworkBoundResource2
import com.e_i.presse.core.repository.NetworkResponse
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.storage.PsoCategoryStorage
import com.e_i.presse.webservice.pso.CategoryWebservice
import com.e_i.presse.webservice.pso.DetailWebservice
import com.e_i.presse.webservice.pso.LocationWebservice
import com.e_i.presse.webservice.pso.SearchByUrlWebservice
import com.e_i.presse.webservice.pso.SearchByWebservice

import java.util.Date

/**
 * Classe de accès aux données relatives au PSO
 */

class PsoRepository(private val psoCategoryStorage: PsoCategoryStorage,
                    appExecutors: AppExecutors) : RepositoryBase(appExecutors) {

    fun getCategories() : LiveData<ResourceBase<List<Category>>> {

        return object : NetworkBoundResource2<List<Category>, NetworkResponse<List<Category>>>(appExecutors) {

            /**
             * Only a successful response is stored and timestamped; a failure keeps the old data
             * and time, so the next call tries again. Until the first save, lastUpdateTime is
             * null, which makes shouldFetch return true even when data is stored.
             */
            override fun saveCallResult(response: NetworkResponse<List<Category>>) {
                if (response.successful) {
                    psoCategoryStorage.saveToStorage(response.result)
                    lastUpdateTime = Date()
                }
            }

            // Refetch when nothing is cached or the cache is older than CACHE_DURATION hours
            override fun shouldFetch(data: List<Category>?): Boolean =
                    (data == null) || lastUpdateTime?.let { Date().after(it._addHours(CACHE_DURATION)) } != false

            override fun loadFromDb(): LiveData<List<Category>> = psoCategoryStorage.loadFromStorage()

            /**
             * Turns the webservice's ResourceBase stream into a NetworkResponse: values that are
             * not final are ignored, and the source is removed on the final one, so at most one
             * response is posted.
             */
            override fun createCall() : LiveData<NetworkResponse<List<Category>>> {
                val liveData = MediatorLiveData<NetworkResponse<List<Category>>>()

                val psoLiveData = startWebService(CategoryWebservice())

                liveData.addSource(psoLiveData) {
                    it?.let {
                        if (it.isFinal) {
                            liveData.removeSource(psoLiveData)

                            if (it.isSuccess) {
                                // A success carries the category list; a failure posts a response
                                // built from null, which saveCallResult checks through its
                                // successful flag.
                                liveData.postValue(NetworkResponse(it.data))
                            } else {
                                liveData.postValue(NetworkResponse(null))
                            }
                        }
                    }
                }

                return liveData
            }

        }.asLiveData()
    }

    fun getDetail(url : String) : LiveData<ResourceBase<PsoDetail>> {
        return startWebService(DetailWebservice(url))
    }

    /**
     * Sends the fixed premium count with every URL search.
     */
    fun searchByUrl(url: String, page: Int, pageSize: Int): LiveData<ResourceBase<PsoResults>> =
        startWebService(SearchByUrlWebservice(url = url, page = page, pageSize = pageSize, nbPremium = PREMIUM_NUMBER))

    fun searchLocation(text : String): LiveData<ResourceBase<List<Location>>> {

            // Sends a fixed type list and caps suggestions at LOCATION_RESULT_NUMBER.
            return startWebService(LocationWebservice(text, LOCATION_TYPES, LOCATION_RESULT_NUMBER))
    }

    /**
     * Nullable filters are passed to the webservice as given, with the same premium count as
     * searchByUrl.
     */
    fun searchBy(
        extended: Boolean,
        category: String?,
        locationKey: String?,
        locationLabel: String?,
        startDate: Date?,
        endDate: Date?,
        text: String?,
        page: Int,
        pageSize: Int
    ): LiveData<ResourceBase<PsoResults>> =
        startWebService(SearchByWebservice(extended, category, locationKey, locationLabel,
            startDate, endDate, text, page = page, pageSize = pageSize, nbPremium = PREMIUM_NUMBER))


    // region Private Fields

    private var lastUpdateTime : Date? = null

    // endregion

    companion object {
        /**
         * Category cache lifetime in hours, applied through _addHours in shouldFetch.
         */
        private const val CACHE_DURATION : Int = 1
        private const val LOCATION_RESULT_NUMBER = 10
        private const val LOCATION_TYPES = "1;2;3;4"
        private const val PREMIUM_NUMBER = -1
    }
}
