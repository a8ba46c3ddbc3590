/*
 * Full record of one leisure event, with its schedule, place, coordinates, contacts, booking and
 * price details, plus two values derived from the given fields at construction.
 */
package com.e_i.presse.businessmodel.pso.`object`

import com.e_i.presse.ApplicationData
import java.util.Date

class LeisureEvent(
        val key: String,
        val url: String,
        val title: String,
        val description: String?,
        val image: Image?,
        val category: String,
        val dates: Dates,
        val group: Filter?,
        val location: String?,
        poiUrl: String?,
        val address: String?,
        val city: String,
        val latitude: Double,
        val longitude: Double,
        val contacts: List<Contact>?,
        val reservation: Reservation?,
        val ticketingUrl: String?,
        val targetAudience: List<String>?,
        val accessibility: String?,
        val prices: List<String>?
) {
    /**
     * Built once by prefixing the site base URL to the relative url, so a later change of base URL
     * is not reflected here.
     */
    val fullUrl = ApplicationData.getWebsiteBaseUrl() + url
    /**
     * Only built when location and poiUrl are both non-null; poiUrl is not stored anywhere else.
     */
    val poi = if (location != null && poiUrl != null) Filter(location, poiUrl, null) else null

    /**
     * Dates keeps a display label alongside the start and end Date objects.
     */
    class Dates(val label: String, val startDate: Date, val endDate: Date)
    class Contact(val name: String, val contact: String)
    class Reservation(val deadline: String, val phone: String?, val place: String?)
}
