/*
 * Loads paged leisure-event search results and mixes ad items into them. getPage chooses the
 * repository query: the structured search parameters when present, otherwise the search URL,
 * otherwise a default path. convertSpecificData turns a loaded page into list items, adding a
 * header on the initial load and an event item per result, each followed by a check for ads. Ad
 * numbers and the running position are instance fields, so they keep counting across pages of one
 * source; a new source from Factory starts them over.
 */
package com.e_i.presse.repository.pso

import androidx.lifecycle.LiveData

import com.e_i.presse.ApplicationData
import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.pso.PsoResults
import com.e_i.presse.businessmodel.pso.`object`.SearchParameters
import com.e_i.presse.core.AppExecutors
import com.e_i.presse.core.repository.PageKeyedDataSourceBase
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.helpers.dfpads.AdSpacing
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper
import com.e_i.presse.repository.content.`object`.DfpAdItem
import com.e_i.presse.repository.content.`object`.ItemBase
import com.e_i.presse.repository.content.`object`.TaboolaAdItem
import com.e_i.presse.repository.pso.items.LeisureEventItem
import com.e_i.presse.repository.pso.items.SearchResultItem

class PsoDataSource private constructor(
    private val searchUrl: String?,
    private val searchParameters: SearchParameters?,
    private val repository: PsoRepository,
    private val shouldDfpAdsBePlaced: Boolean,
    private val shouldTaboolaAdsBePlaced: Boolean,
    private val adSpacing: AdSpacing,
    isUserAuthenticated: Boolean,
    appExecutors: AppExecutors
) : PageKeyedDataSourceBase<ItemBase, PsoResults>(isUserAuthenticated, appExecutors) {

    /**
     * Per-type ad counters, so each DFP targeting and each Taboola item gets its own increasing
     * number.
     */
    private var dfpAdNumber = 0
    private var taboolaAdNumber = 0

    /**
     * Running position in the converted list, starting at 1 and raised for every event and every
     * inserted ad; the header item is not counted.
     */
    private var globalIndex = 1

    /**
     * Paging stops after this many pages whatever the result count.
     */
    override fun getMaxPage(): Int = MAX_PAGE_NUMBER

    override fun getPage(pageNumber: Int, pageSize: Int): LiveData<ResourceBase<PsoResults>> {
        // Structured parameters win over searchUrl even when both are set.
        return if (searchParameters != null) {
            repository.searchBy(
                searchParameters.extended, searchParameters.categoryKey, searchParameters.locationKey,
                searchParameters.locationLabel, searchParameters.startDate, searchParameters.endDate,
                searchParameters.text, pageNumber, pageSize
            )

        } else {
            // A null or empty URL falls back to DEFAULT_SEARCH_URL.
            if (!searchUrl.isNullOrEmpty()) {
                repository.searchByUrl(searchUrl, pageNumber, pageSize)
            } else {
                repository.searchByUrl(DEFAULT_SEARCH_URL, pageNumber, pageSize)
            }
        }
    }

    override fun convertSpecificData(psoResults: PsoResults, isInitial: Boolean): MutableList<out ItemBase> {

        val convertedList: MutableList<ItemBase> = mutableListOf()

        // The header with the searched parameters and total size is added only on the initial
        // load, so it appears once at the top.
        if (isInitial) {
            convertedList.add(SearchResultItem(psoResults.searchParameters, psoResults.totalSize))
        }

        psoResults.forEach {
            convertedList.add(LeisureEventItem(it))
            // Raised before the ad check, so spacing is asked about the position after this event:
            // the first event makes it 2, a DFP ad at 2 makes it 3, and Taboola is then checked at
            // 3.
            globalIndex++
            processAdPlacement(convertedList, psoResults.dfpTargeting)
        }

        return convertedList
    }

    /**
     * DFP is checked before Taboola, and both can be inserted after the same event, each moving
     * the position on by one.
     */
    private fun processAdPlacement(itemList: MutableList<ItemBase>, dfpTargeting: DfpTargeting) {

        // Prise en compte de la pub Dfp
        if (shouldDfpAdsBePlaced && adSpacing.mustInsertDfpAd(globalIndex)) {
            // Targeting uses the same URL fallback as getPage, so a parameter-based search with no
            // URL targets the default path.
            itemList.add(
                DfpAdItem(
                    DfpAdLoaderHelper.getAdTargetingForPositionInList(
                        if (searchUrl.isNullOrEmpty()) DEFAULT_SEARCH_URL else searchUrl,
                        dfpAdNumber, dfpTargeting
                    )
                )
            )

            dfpAdNumber++
            globalIndex++
        }

        // Prise en compte de la pub Taboola
        if (ApplicationData.isTaboolaEnabled() && shouldTaboolaAdsBePlaced && adSpacing.mustInsertTaboolAd(globalIndex)) {
            // Reached only when Taboola is enabled app-wide and for this source, and the spacing
            // allows it at the current position.
            itemList.add(TaboolaAdItem(taboolaAdNumber, isHomepage = false))
            taboolaAdNumber++
            globalIndex++
        }
    }

    /**
     * Keeps the constructor arguments; each createDataSource call builds a new source, with its
     * counters reset.
     */
    class Factory(
        private val searchUrl: String?,
        private val searchParameters: SearchParameters?,
        private val psoRepository: PsoRepository,
        private val shouldDfpAdsBePlaced: Boolean,
        private val shouldTaboolaAdsBePlaced: Boolean,
        private val adSpacing: AdSpacing,
        isUserAuthenticated: Boolean,
        appExecutors: AppExecutors
    ) : PageKeyedDataSourceBase.Factory<ItemBase, PsoResults>(isUserAuthenticated, appExecutors) {

        override fun createDataSource() = PsoDataSource(
            searchUrl, searchParameters, psoRepository, shouldDfpAdsBePlaced,
            shouldTaboolaAdsBePlaced, adSpacing, isUserAuthenticated, appExecutors
        )
    }

    companion object {
        private const val DEFAULT_SEARCH_URL = "/pour-sortir"

        private const val MAX_PAGE_NUMBER = 10
    }
}
