/*
 * Runs a paged search for PSO results and also loads the category and location lists used by the
 * search form. A search is defined either by a URL or by a SearchParameters object. Each
 * performSearch call sets one of the two and clears the other, then calls refresh, which installs
 * a new data source factory built from the current pair and the session's ad settings. Categories
 * load once, at construction. A new location lookup detaches any lookup still pending. The nested
 * Factory works out the ad flags from the global configuration and the user's authorisation before
 * building the model.
 */
package com.e_i.presse.view.pso.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.ApplicationData
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.pso.`object`.Category
import com.e_i.presse.businessmodel.pso.`object`.Location
import com.e_i.presse.businessmodel.pso.`object`.SearchParameters
import com.e_i.presse.businessmodel.pso.PsoResults
import com.e_i.presse.core.AppExecutors
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.view.PageKeyedPagedListViewModelBase
import com.e_i.presse.helpers.nativeads.taboola.TaboolaHelper
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.repository.pso.PsoDataSource
import com.e_i.presse.repository.pso.PsoRepository
import com.ei.extensions.getAppString

class PsoSearchViewModel private constructor(
        private val psoRepository: PsoRepository,
        private val shouldDfpAdsBePlaced: Boolean,
        private val shouldTaboolaAdsBePlaced: Boolean,
        private val appExecutors: AppExecutors) : PageKeyedPagedListViewModelBase<ItemBase, PsoResults>({
    /**
     * The first factory has neither a URL nor parameters. Ad spacing and authentication are read
     * from the session here and again in createDateSourceFactory, so each factory reflects the
     * session at the moment it is built.
     */
    val adSpacing = SessionData.getAdSpacing()
    val userAuthenticated = SessionData.isUserAuthenticated()
    PsoDataSource.Factory(null, null, psoRepository, shouldDfpAdsBePlaced, shouldTaboolaAdsBePlaced, adSpacing, userAuthenticated,
            appExecutors)
}, appExecutors) {

    // When set, this overrides the application's page size in getPageSize.
    var psoPageSize: Int? = null

    var searchUrl: String? = null
        private set

    private var searchParameters: SearchParameters? = null

    private val categoryLiveData = MediatorLiveData<List<Category>>()

    private val locationsLiveData = MediatorLiveData<List<Location>>()
    // Holds the lookup in progress so that a newer search can detach it, and a slower, older
    // result then cannot overwrite the newer list.
    private var locationSource: LiveData<ResourceBase<List<Location>>>? = null


    init {
        loadCategories()
    }

    private fun createDateSourceFactory(): PsoDataSource.Factory {
        val adSpacing = SessionData.getAdSpacing()
        val userAuthenticated = SessionData.isUserAuthenticated()

        return PsoDataSource.Factory(searchUrl, searchParameters, psoRepository, shouldDfpAdsBePlaced, shouldTaboolaAdsBePlaced, adSpacing, userAuthenticated,
                appExecutors)
    }

    private fun loadCategories() {
        val source = psoRepository.getCategories()
        categoryLiveData.addSource(source) {
            // Only the final resource counts, and the source is detached after it. On failure or
            // null data nothing is posted, so observers never receive a list.
            if (it != null && it.isFinal) {
                categoryLiveData.removeSource(source)
                if (it.isSuccess) {
                    val categories = it.data
                    if (categories != null) {
                        val tmpCats = ArrayList<Category>()
                        // A prompt entry is put at the front, built from an empty string and the
                        // form's category label. For example, three fetched categories become a
                        // list of four, with the prompt at index 0.
                        tmpCats.add(Category("", getAppString(R.string.pso_search_form_category)))
                        tmpCats.addAll(categories)
                        categoryLiveData.postValue(tmpCats)
                    }
                }
            }
        }
    }

    fun performSearch(searchParameters: SearchParameters) {
        // reset Url
        this.searchUrl = null
        this.searchParameters = searchParameters

        // and perform
        refresh(false)
    }

    fun refresh(reset: Boolean) {
        if (reset) {
            searchUrl = null
            this.searchParameters = SearchParameters()
        }
        // The factory is built lazily from whatever searchUrl and searchParameters hold at that
        // time, so they must be set before this call.
        setDataSourceFactory { createDateSourceFactory() }
    }

    fun searchLocations(searchedText: String) {
        val source = psoRepository.searchLocation(searchedText)
        locationSource?.let { locationsLiveData.removeSource(it) }
        locationSource = source
        locationsLiveData.addSource(source) {
            // The source is dropped at the first emission that is not loading. Locations are
            // posted only if that emission is also final.
            if (it != null && !it.isLoading) {
                locationsLiveData.removeSource(source)
                if (it.isFinal) {
                    val locations = it.data
                    if (locations != null) {
                        locationsLiveData.postValue(locations)
                    }
                }
            }
        }
    }

    fun performSearch(url: String?) {
        searchUrl = url
        searchParameters = null

        // and perform
        refresh(false)
    }


    fun getCategoryLiveData(): MediatorLiveData<List<Category>> {
        return categoryLiveData
    }

    fun getLocationsLiveData(): MediatorLiveData<List<Location>> {
        return locationsLiveData
    }

    override fun getPageSize(): Int {
        return psoPageSize ?: ApplicationData.getNumberOfContentsPerPage()
    }

    class Factory(private val application: BaseApplication) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // TODO find a way to do this cleaner
            val taboolaAdsFlag = if (application.globalConfigurationRepository.globalConfigurationValue != null) {
                if (application.globalConfigurationRepository.globalConfigurationValue!!.taboolaAdsSwitchOn) 1 else 0
            } else {
                1
            }
            val nativeGamAdsFlag = if (application.globalConfigurationRepository.globalConfigurationValue != null) {
                if (application.globalConfigurationRepository.globalConfigurationValue!!.nativeGamAdsSwitchOn) 1 else 0
            } else {
                1
            }
            val psoRepository = application.psoRepository
            // Native ads need the user capability, the GAM switch and a non-null authorisation
            // that allows Google ads. Each factory reads these values once, when the model is
            // created.
            val shouldAdsBeDisplayed: Boolean = application.userCapabilitiesHelper.shouldAdsBeDisplayed() && nativeGamAdsFlag != 0 && SessionData.getUserAuthorisation() != null && SessionData.getUserAuthorisation().isGoogleAdsAuthorised
            val shouldTaboolaAdsBeDisplayed: Boolean = taboolaAdsFlag != 0 && TaboolaHelper.isReady()
            val appExecutors = application.appExecutors
            return PsoSearchViewModel(psoRepository, shouldAdsBeDisplayed, shouldTaboolaAdsBeDisplayed, appExecutors) as T
        }
    }
}
