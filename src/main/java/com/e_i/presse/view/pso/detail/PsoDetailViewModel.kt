/*
 * Loads one leisure event for the detail URL given at construction and turns it into an ordered
 * list of typed rows for the detail screen. Loading starts in init, so observers of
 * detailItemLiveData get the rows asynchronously, and leisureEvent is set just before the rows are
 * posted. The Factory decides from global configuration, user capabilities and session
 * authorisation whether ad rows may be inserted, and passes these flags and the repositories to
 * the private constructor. The zoom value comes straight from the zoom repository.
 */
package com.e_i.presse.view.pso.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.BaseApplication
import com.e_i.presse.R
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.pso.PsoDetail
import com.e_i.presse.businessmodel.pso.`object`.Filter
import com.e_i.presse.businessmodel.pso.`object`.Image
import com.e_i.presse.businessmodel.pso.`object`.LeisureEvent
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.helpers.dfpads.AdHelper
import com.e_i.presse.helpers.dfpads.AdTargeting
import com.e_i.presse.helpers.nativeads.taboola.TaboolaHelper
import com.e_i.presse.helpers.nativeads.taboola.TaboolaItem
import com.e_i.presse.repository.ZoomRepository
import com.e_i.presse.repository.pso.PsoRepository
import com.ei.extensions.getAppString

class PsoDetailViewModel private constructor(
    private val psoRepository: PsoRepository,
    private val zoomRepository: ZoomRepository,
    private val shouldDfpAdsBePlaced:Boolean,
    private val shouldTaboolaAdsBePlaced:Boolean,
    detailUrl: String?,
): ViewModel() {


    /**
     * Base type for the rows; each subclass holds only the values that its own row needs.
     */
    abstract class PsoDetailItem
    class HeaderItem(val image: Image?, val category: String, val title: String):PsoDetailItem()
    class ActionItem(val event: LeisureEvent):PsoDetailItem()
    class LocationAndDateItem(val date: String,val location: String?, val address: String?, val city: String, val poiUrl:String?,val latitude:Double, val longitude:Double):PsoDetailItem()
    class DataItem(val title: String?, val data:List<String>):PsoDetailItem()
    class ReservationItem(val deadLine: String, val phone: String?, val place: String?):PsoDetailItem()
    class TicketingItem(val ticketingLink:String):PsoDetailItem()
    class GroupItem(val label:String, val url:String):PsoDetailItem()
    class LogoItem:PsoDetailItem()
    class FilterItem(val title: String?, val filters: List<Filter>):PsoDetailItem()
    class DfpAdItem(val targeting: AdTargeting):PsoDetailItem()
    /**
     * Reports the slot index it was built with, and always answers feed true and home page false.
     */
    class TaboolaAdItem(private val index: Int) : PsoDetailItem(), TaboolaItem {
        override fun index(): Int = index
        override fun isFeed(): Boolean = true
        override fun isHomePage(): Boolean = false
    }


    /**
     * Assigned only when a final resource carries data, so it stays null if the load is empty,
     * fails or never finishes.
     */
    var leisureEvent : LeisureEvent? = null
        private set
    /**
     * Exposed as read-only LiveData and cast back to MediatorLiveData inside this class to post
     * values; a posted null means the load finished without data.
     */
    val detailItemLiveData: LiveData<List<PsoDetailItem>?> = MediatorLiveData()
    val zoomLiveData: LiveData<Float> = zoomRepository.zoom

    init {
        loadDetail(detailUrl)
    }

    /**
     * Rows follow a fixed order: header, action and location/date are always added, then each
     * optional middle row only when its data is non-empty, the DFP ad, the description, the filter
     * section, and finally the Taboola rows.
     */
    private fun getDetailItems (psoDetail: PsoDetail): List<PsoDetailItem> {

        val detailItems = mutableListOf<PsoDetailItem>()

        //Oberfläche
        detailItems.add(HeaderItem(
            image = psoDetail.event.image,
            category = psoDetail.event.category,
            title = psoDetail.event.title
        ))
        detailItems.add(ActionItem(
            event = psoDetail.event
        ))
        detailItems.add(LocationAndDateItem(
            date = psoDetail.event.dates.label,
            location = psoDetail.event.location,
            address = psoDetail.event.address,
            city = psoDetail.event.city,
            poiUrl = psoDetail.event.poi?.url,
            latitude = psoDetail.event.latitude,
            longitude = psoDetail.event.longitude
        ))

        //Mitte
        if(!psoDetail.event.contacts.isNullOrEmpty()){
            // Contacts are flattened into name and contact lines with an empty string between
            // contacts, so two contacts give [name1, contact1, "", name2, contact2].
            val contacts = mutableListOf<String>()
            for(contact in psoDetail.event.contacts){
                contacts.add(contact.name)
                contacts.add(contact.contact)
                // Leaves out the separator after the last contact, so no trailing empty line is
                // shown.
                if(psoDetail.event.contacts.indexOf(contact) != psoDetail.event.contacts.lastIndex){
                    contacts.add("")
                }
            }
            detailItems.add(DataItem(getAppString(R.string.pso_detail_contacts_title), contacts))
        }
        if(!psoDetail.event.targetAudience.isNullOrEmpty()){
            detailItems.add(DataItem(getAppString(R.string.pso_detail_audience_title), psoDetail.event.targetAudience))
        }
        if(!psoDetail.event.accessibility.isNullOrEmpty()){
            detailItems.add(DataItem(getAppString(R.string.pso_detail_more_infos_title), listOf(psoDetail.event.accessibility)))
        }
        if(!psoDetail.event.prices.isNullOrEmpty()){
            detailItems.add(DataItem(getAppString(R.string.pso_detail_prices_title), psoDetail.event.prices))
        }
        if(psoDetail.event.reservation!=null){
            detailItems.add(ReservationItem(
                deadLine = psoDetail.event.reservation.deadline,
                phone = psoDetail.event.reservation.phone,
                place = psoDetail.event.reservation.place
            ))
        }
        if(!psoDetail.event.ticketingUrl.isNullOrEmpty()){
            detailItems.add(TicketingItem(psoDetail.event.ticketingUrl))
        }
        // A group is shown only if it has a non-empty URL; a group without one adds no row.
        if(psoDetail.event.group!=null && !psoDetail.event.group.url.isNullOrEmpty()){
            detailItems.add(GroupItem(
                label = psoDetail.event.group.label,
                url = psoDetail.event.group.url
            ))
        }
        // The DFP ad row sits between the middle rows and the description.
        if(shouldDfpAdsBePlaced) {
            detailItems.add(DfpAdItem(targeting = AdHelper.getTargetingForAdOfPsoDetail(psoDetail)))
        }

        //Unten
        if(!psoDetail.event.description.isNullOrEmpty()){
            detailItems.add(DataItem(null, listOf(psoDetail.event.description)))
        }
        // The logo row heads the filter section and is added only when at least one filter list
        // has entries.
        if(psoDetail.locationFilters.isNotEmpty() || psoDetail.categoryFilters.isNotEmpty()){
            detailItems.add(LogoItem())
            if(psoDetail.locationFilters.isNotEmpty()) {
                // The location filter title is the format string filled with the event city in
                // upper case.
                detailItems.add(FilterItem(
                    title = String.format(getAppString(R.string.pso_detail_location_filter_title), psoDetail.event.city.uppercase()),
                    filters = psoDetail.locationFilters
                ))
            }
            if(psoDetail.categoryFilters.isNotEmpty()) {
                detailItems.add(FilterItem(
                    title = getAppString(R.string.pso_detail_category_filter_title),
                    filters = psoDetail.categoryFilters
                ))
            }
        }
        // Three Taboola rows with indices 0, 1 and 2 close the list.
        if (shouldTaboolaAdsBePlaced) {
            detailItems.add(TaboolaAdItem(0))
            detailItems.add(TaboolaAdItem(1))
            detailItems.add(TaboolaAdItem(2))
        }

        return detailItems
    }

    /**
     * A null or empty URL adds no source, so detailItemLiveData never gets a value.
     */
    private fun loadDetail(detailUrl: String?){
        if(!detailUrl.isNullOrEmpty()){
            val detailLiveData = psoRepository.getDetail(detailUrl)
            (detailItemLiveData as MediatorLiveData).addSource(detailLiveData){ resource ->
                if(resource!=null && !resource.isLoading){
                    (detailItemLiveData as MediatorLiveData).removeSource(detailLiveData)
                    // The source is detached on the first emission that is not loading, so later
                    // emissions are ignored; if that resource is not final, nothing is posted at
                    // all.
                    if(resource.isFinal){
                        resource.data?.let { detail ->
                            leisureEvent = detail.event
                            (detailItemLiveData as MediatorLiveData).postValue(getDetailItems(detail))
                            // The screen is tagged for analytics only after a list was built from
                            // received data.
                            tagScreen(detailUrl)
                        }?: (detailItemLiveData as MediatorLiveData).postValue(null)
                    }
                }
            }
        }
    }

    private fun tagScreen(detailUrl: String){
        AnalyticsHelper.External.tagPsoDetail(detailUrl)
    }

    /**
     * Creates the view model with the ad flags worked out once, when it is created.
     */
    class Factory(private val baseApplication: BaseApplication, private val detailUrl: String?): ViewModelProvider.NewInstanceFactory() {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // A missing global configuration counts as switched on for both ad types.
            val shouldTaboolaBeEnabled = (baseApplication.globalConfigurationRepository.globalConfigurationValue?.taboolaAdsSwitchOn ?: true)
            val shouldGoogleBeEnabled = (baseApplication.globalConfigurationRepository.globalConfigurationValue?.nativeGamAdsSwitchOn ?: true)
            val psoRepository = baseApplication.psoRepository
            val zoomRepository = baseApplication.zoomRepository
            // DFP ads need all four conditions; the null check comes before isGoogleAdsAuthorised
            // is read.
            val shouldDfpAdsBePlaced = baseApplication.userCapabilitiesHelper.shouldAdsBeDisplayed() &&
                    shouldGoogleBeEnabled &&
                    SessionData.getUserAuthorisation() != null &&
                    SessionData.getUserAuthorisation().isGoogleAdsAuthorised
            // Taboola rows also need TaboolaHelper to report ready when the view model is created.
            val shouldTaboolaAdsBePlaced =
                shouldTaboolaBeEnabled && TaboolaHelper.isReady()
            return PsoDetailViewModel(psoRepository, zoomRepository, shouldDfpAdsBePlaced, shouldTaboolaAdsBePlaced, detailUrl) as T
        }

    }
}
