package com.e_i.presse.businessmodel

import com.e_i.presse.extensions._isInRange
import java.util.Date

/**
 * Is the main object that contains all elements to display election configurations properly.
 */
class ElectionConfiguration(
        // Regex to match route string
        val regex: String,
        // Configuration key, an empty key means no active election
        val key: String,
        // Name of election
        val name: String,
        // Title displayed in settings
        val settingsTitle: String,
        // Start date to display election in settings
        private val settingsStartDate: Date?,
        // End date to display election in settings
        private val settingsEndDate: Date?,
        // Title displayed in widget
        val widgetTitle: String,
        // Start date to display election in widget
        private val widgetStartDate: Date?,
        // End date to display election in widget
        private val widgetEndDate: Date?,
        // Campaign key of election popup
        val popupCampaignKey: String,
        // Title of election popup
        val popupTitle: String,
        // Start date to display election popup
        private val popupStartDate: Date?,
        // End date to display election popup
        private val popupEndDate: Date?,
        // Pattern to generate sub town description
        val subTownDescription: String?
) {

    /**
     * Assigned after construction and may remain null, so callers must check before use.
     */
    var portalConfiguration: ElectionPortalConfiguration? = null

    /**
     * Returns true if configuration has a key and current date is in settings date range.
     */
    fun isElectionActive(): Boolean {
        // An empty key disables the election whatever the dates. Only the settings date range is
        // checked here, not the widget or popup ranges.
        return key.isNotEmpty() && shouldSettingsBeDisplayed()
    }

    /**
     * Returns true if popup should be displayed according to date.
     * This only concern popup display use isElectionActive() to get general status
     */
    fun shouldPopupBeDisplayed(): Boolean {
        // Evaluated against the current time on every call, so the result can change during the
        // object's lifetime without any field changing.
        return Date()._isInRange(popupStartDate, popupEndDate)
    }

    /**
     * Return true if setting (and so sub town search etc.) should be displayed
     */
    fun shouldSettingsBeDisplayed(): Boolean {
        // Also gates sub town search, because isElectionActive() depends on it.
        return Date()._isInRange(settingsStartDate, settingsEndDate)
    }

    /**
     * Return true if widget title should be displayed
     */
    fun shouldWidgetBeDisplayed(): Boolean {
        return Date()._isInRange(widgetStartDate, widgetEndDate)
    }
}
