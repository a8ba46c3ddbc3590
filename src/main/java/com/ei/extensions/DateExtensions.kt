/*
 * Derives calendar fields and the month's last day from the project's Date type, using a default
 * Calendar each time.
 */
package com.ei.extensions

import com.ei.containers.Date

import java.util.Calendar

val Date.dayOfYear: Int
    get() {
        val calendar = Calendar.getInstance()
        // The calendar uses the default time zone and locale, so fields near midnight depend on
        // the device setting.
        calendar.time = date
        return calendar.get(Calendar.DAY_OF_YEAR)
    }

val Date.year: Int
    get() {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        return calendar.get(Calendar.YEAR)
    }

val Date.month: Int
    get() {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Calendar.MONTH is zero-based, so January gives 0.
        return calendar.get(Calendar.MONTH)
    }

/**
 * Keeps the time of day and moves only the day, so 10 February of a leap year becomes 29 February
 * at the same time.
 */
val Date.endOfMonth: Date
    get() {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        return Date(calendar.timeInMillis)
    }

/**
 * If both dates are null, this returns true; if only one is null, it returns false.
 */
fun Date?.isOnSameMonth(otherDate: Date?): Boolean =
        this?.month == otherDate?.month && this?.year == otherDate?.year
