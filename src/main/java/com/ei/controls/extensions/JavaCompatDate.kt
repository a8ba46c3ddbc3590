/*
 * Wraps the Date extension checks in companion functions that take the date as a plain argument.
 */
package com.ei.controls.extensions

import com.ei.containers.Date

class JavaCompatDate {
    companion object {
        fun isCurrentYear(date:Date) = date.isCurrentYear()
        fun isToday(date:Date) = date.isToday()
        fun isYesterday(date:Date) = date.isYesterday()
        fun isTomorrow(date:Date) = date.isTomorrow()
    }
}
