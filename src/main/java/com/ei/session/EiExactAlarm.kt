/*
 * Schedules and cancels one exact broadcast alarm through the system AlarmManager, identified by
 * alarmID and intent.
 */
package com.ei.session

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

class EiExactAlarm(val context: Context, val intent: Intent, private val alarmID: Int) : EiAlarm{
    @Throws(RuntimeException::class)
    override fun scheduleAlarm(triggerAtMillis: Long) {
        // Wakes the device at triggerAtMillis even in idle mode; does nothing if no AlarmManager
        // is available.
        context.getAlarmManager()?.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            triggerAtMillis,
            PendingIntent.getBroadcast(context, alarmID, intent, PendingIntent.FLAG_IMMUTABLE)
        )
    }

    override fun cancelAlarm() {
        // FLAG_NO_CREATE yields null when no matching alarm exists, so the method returns without
        // cancelling.
        context.getAlarmManager()?.cancel(
            PendingIntent.getBroadcast(context, alarmID, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE) ?: return
        )
    }
}
