package com.e_i.presse.businessmodel

import com.e_i.presse.businessmodel.editorial.Keyword
import java.util.Date

class ElectionPortalConfiguration(
        // Url of election portal
        val url: String,
        // Regex matching election content urls and keyword urls
        private val regex: Regex,
        // Menu identifier of election portal
        val menuId: String,
        // Title with election name
        val title: String,
        // Start of the portal active period
        val startDate: Date,
        // End of the portal active period
        val endDate: Date,
        // Relative url of candidates keyword
        val candidatesKeywordRelativeUrl: String
) {

    /**
     * Return true is portal is in active date range.
     */
    private fun isActive(): Boolean {
        val now = Date()
        // Both bounds are exclusive, so at exactly startDate or endDate the portal counts as
        // inactive.
        return now.after(startDate) && now.before(endDate)
    }

    /**
     * Check if url must be handled as an election content list
     */
    fun mustHandleAsElectionContentList(url: String): Boolean {
        // containsMatchIn matches anywhere in the url, so the regex need not cover the whole
        // string.
        return isActive() && regex.containsMatchIn(url)
    }

    /**
     * Check if url is the election portal url
     */
    fun mustHandleAsElectionPortal(url: String): Boolean {
        // Plain string equality, so a trailing slash or a query string makes this false.
        return isActive() && this.url == url
    }

    /**
     * Check if content must be handled as election styled content
     */
    fun mustHandleAsElectionStyledContent(mainKeyword: Keyword?, keywords: List<Keyword>?): Boolean {
        // Outside the active period, no keyword is examined at all.
        if (!isActive()) {
            return false
        }
        // If main keyword is an election one should return true
        if (mainKeyword != null && regex.containsMatchIn(mainKeyword.relativeUrl)) {
            return true
        } else {
            if (keywords != null) {
                // Browse keywords to search election one
                for (keyword in keywords) {
                    if (regex.containsMatchIn(keyword.relativeUrl)) {
                        return true
                    }
                }
            }
        }
        // As no elections was detected don't handle article as election one.
        return false
    }
}
