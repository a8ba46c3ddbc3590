package com.e_i.presse.extensions

import com.ei.EIApplication
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Checks whether the current date is within the specified [startDate] and [endDate].
 * If both [startDate] and [endDate] are null, it always returns `true`.
 */
fun Date._isInRange(startDate: Date?, endDate: Date?): Boolean {
    // Both bounds are exclusive: a date equal to startDate or endDate is out of range. A null
    // bound leaves that side open.
    return (startDate?.before(this) != false
            && endDate?.after(this) != false)
}

/**
 * Attempts to parse the [dateStr] according to the provided [pattern].
 */
fun Date._parseOrNull(dateStr: String, pattern: String): Date? {
    return try {
        // The receiver is not used. Any exception, including an invalid pattern, yields null.
        SimpleDateFormat(pattern, EIApplication.getLocale()).parse(dateStr)
    } catch (e: Exception) {
        null
    }
}
