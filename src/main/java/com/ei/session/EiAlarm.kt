/*
 * Contract for scheduling and cancelling one alarm at a wall-clock time.
 */
package com.ei.session

interface EiAlarm {
    fun scheduleAlarm(triggerAtMillis: Long)
    fun cancelAlarm()
}
