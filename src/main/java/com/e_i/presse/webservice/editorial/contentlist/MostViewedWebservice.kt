/*
 * Queries grdc/listbymostviewed, sending the result cap as nbMax, the look-back hours as
 * sinceNHours and the excluded tags as exclude.
 */
package com.e_i.presse.webservice.editorial.contentlist

class MostViewedWebservice(maximumResultsNumber : Int, sinceHours : Int, excludedTags : String) : ContentsWebserviceBase("grdc/listbymostviewed") {
    init {
        addParameter("nbMax", maximumResultsNumber)
        addParameter("sinceNHours", sinceHours)
        addParameter("exclude", excludedTags)
    }
}
