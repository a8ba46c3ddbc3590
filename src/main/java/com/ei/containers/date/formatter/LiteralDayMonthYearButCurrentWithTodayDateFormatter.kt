/*
 * Formats a Date as a caller-given word for today, as day and month within the current year, or as
 * day, month and year otherwise.
 */
package com.ei.containers.date.formatter

import android.text.format.DateUtils
import com.ei.containers.Date
import com.ei.containers.common.Formatter
import com.ei.controls.extensions.isCurrentYear

class LiteralDayMonthYearButCurrentWithTodayDateFormatter : Formatter {

    override fun format(date: Any, vararg args: String): String? {
        // Exactly one argument, the text shown for today, is required; any other count, or a
        // non-Date value, yields null.
        if (args.size == 1 && date is Date) {
            val todayString = args[0]
            date.apply {
                return when {
                    // Today is tested first because it would also match the current-year branch.
                    DateUtils.isToday(timeInMillis) -> todayString
                    isCurrentYear() -> format(Date.LITERAL_DAY_MONTH_DATE_FORMATTER)
                    else -> format(Date.LITERAL_DAY_MONTH_YEAR_DATE_FORMATTER)
                }
            }
        }
        return null
    }
}
