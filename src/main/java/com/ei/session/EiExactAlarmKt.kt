/*
 * Context helpers for reaching the AlarmManager and checking exact-alarm permission.
 */
package com.ei.session

import android.app.AlarmManager
import android.content.Context
import android.os.Build

fun Context.canScheduleExactAlarm(): Boolean {
    // Below API S this is always true; from S on, a missing AlarmManager gives false.
    return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) getAlarmManager()?.canScheduleExactAlarms() ?: false
    else true
}

internal fun Context.getAlarmManager(): AlarmManager? {
    return getSystemService(Context.ALARM_SERVICE) as? AlarmManager
}
