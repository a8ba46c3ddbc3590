/*
 * Formats a Date as weekday, day and full month name in the application locale, adding the year
 * only when the date lies outside the current year.
 */
package com.ei.containers.date.formatter

import com.ei.EIApplication
import com.ei.containers.Date
import com.ei.containers.common.Formatter
import com.ei.controls.extensions.isCurrentYear

import java.text.SimpleDateFormat

internal class LiteralFullDateWithoutYearIfCurrentDateFormatter : Formatter {
    /**
     * The extra args are ignored, and any value that is not a Date gives null.
     */
    override fun format(value: Any, vararg args: String): String? {
        return if (value is Date) {
            value.run {
                SimpleDateFormat(if (isCurrentYear()) "EEEE dd MMMM" else "EEEE dd MMMM yyyy", EIApplication.getLocale()).format(date) }
        } else {
            null
        }
    }
}
