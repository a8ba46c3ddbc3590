/*
 * Date helpers to shift a date by hours, minutes or days, cut it to the start of its day, and test
 * whether two dates share a day or month. Each copies the receiver into a new default-zone
 * Calendar and returns a new Date built from it.
 */
package com.e_i.presse.core.extensions

import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.DAY_OF_YEAR
import java.util.Calendar.HOUR
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MILLISECOND
import java.util.Calendar.MINUTE
import java.util.Calendar.MONTH
import java.util.Calendar.SECOND
import java.util.Calendar.YEAR
import java.util.Date

fun Date._addHours(hours: Int): Date = _addTime(HOUR, hours)

fun Date._addMinutes(minutes: Int): Date = _addTime(MINUTE, minutes)

fun Date._addDays(days: Int): Date = _addTime(DAY_OF_MONTH, days)

private fun Date._addTime(type: Int, value: Int): Date = run {
    val calendar = Calendar.getInstance()
    calendar.time = this

    // Calendar.add carries overflow upward, so adding 2 hours to 23:00 gives 01:00 on the next
    // day.
    calendar.add(type, value)
    calendar.time
}

fun Date._getMidnightDate(): Date = run {
    val calendar = Calendar.getInstance()
    calendar.time = this

    calendar[HOUR_OF_DAY] = 0
    calendar[MINUTE] = 0
    calendar[SECOND] = 0
    calendar[MILLISECOND] = 0

    calendar.time
}

// check para calendario
fun Date._isSameDay(otherDate: Date): Boolean = _isSamePeriod(DAY_OF_YEAR, otherDate)
fun Date._isSameMonth(otherDate: Date): Boolean = _isSamePeriod(MONTH, otherDate)

private fun Date._isSamePeriod(comparePeriod: Int, otherDate: Date): Boolean = run {
    if (this == otherDate) {
        true
    } else {
        val calendar1 = Calendar.getInstance()
        calendar1.time = this
        val calendar2 = Calendar.getInstance()
        calendar2.time = otherDate

        // Year is checked too because day-of-year and month values repeat every year.
        calendar1[YEAR] == calendar2[YEAR] && calendar1[comparePeriod] == calendar2[comparePeriod]
    }
}
