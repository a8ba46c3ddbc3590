/*
 * Compares a com.ei.containers.Date with the current time by calendar year and day of year, using
 * Calendar instances in the default time zone.
 */
package com.ei.controls.extensions

import com.ei.containers.Date
import java.util.Calendar

/**
 * One Calendar is reused: it is set to this date to read its year, then to now.
 */
fun Date.isCurrentYear() : Boolean {
    val calendar = Calendar.getInstance()
    calendar.setTime(date)
    val yearEntry = calendar.get(Calendar.YEAR)
    calendar.setTime(java.util.Date())
    val yearNow = calendar.get(Calendar.YEAR)
    return (yearEntry == yearNow)
}

fun Date.isToday() : Boolean {
    return isOnSameDay(Date())
}

fun Date.isYesterday() : Boolean {
    val yesterday = Calendar.getInstance()
    // Calendar.add rolls over year ends, so on 1 January this lands on 31 December of the previous
    // year.
    yesterday.add(Calendar.DAY_OF_YEAR, -1)
    return isOnSameDay(yesterday)
}

fun Date.isTomorrow() : Boolean {
    val tomorrow = Calendar.getInstance()
    tomorrow.add(Calendar.DAY_OF_YEAR, 1)
    return isOnSameDay(tomorrow)
}

fun Date.isOnSameDay(otherDate: Date) : Boolean {
    val otherCalendarDate = Calendar.getInstance()
    otherCalendarDate.time = otherDate.date
    return isOnSameDay(otherCalendarDate)
}

/**
 * Same day means equal YEAR and DAY_OF_YEAR, so 31 December and the following 1 January differ
 * because their years differ.
 */
fun Date.isOnSameDay(otherDate: Calendar) : Boolean {
    val myCalendarDate = Calendar.getInstance()
    myCalendarDate.time = date
    return (( myCalendarDate.get(Calendar.YEAR) == otherDate.get(Calendar.YEAR) ) &&
            ( myCalendarDate.get(Calendar.DAY_OF_YEAR) == otherDate.get(Calendar.DAY_OF_YEAR) ))
}
