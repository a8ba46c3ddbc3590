package com.ei.session

import android.content.Intent
import com.ei.EIApplication
import com.ei.controls.broadcast.EIBroadcastReceiver
import com.ei.extensions.afterCurrentTime
import com.ei.lifecycle.components.SessionDiagnosisHelper
import com.ei.preferences.ReEIPreferences
import com.ei.utils.EiCookieManager
import com.ei.utils.Log

/**
 * dateAuthenticatedUntil holds an epoch deadline in ms when positive. The negative sentinels keep
 * isAuthenticated false and make updateSessionTimer skip.
 */
private const val SESSION_EXPIRED: Long = -2
private const val SESSION_ID: Int = 315
private const val SESSION_UNINITIALIZED: Long = -1

/**
 * EISessionManager keeps the user session alive and schedules its disconnection.
 */
abstract class EISessionManager {

    companion object {
        /**
         * Starts true, so hasExpired returns true until this is set to false.
         */
        var isNewInstanceOrGarbageCollected = true
        //Whether the app is in foreground or not
        var inForeground = false
            set(value) {
                // Logs on every assignment, even when the value does not change.
                Log.v("Background/Foreground - App in " + (if (value) "foreground"
                else "background"))

                field = value
            }
        //Whether the feature is onPause or not
        var onPause = false

        //Resolved from the application when not set yet
        private var instance: EISessionManager? = null
            get() {
                // Resolving the manager here also marks the session expired. hasExpired then
                // reports true until a new timer sets a fresh deadline.
                if (field == null) {
                    field = EIApplication.getApplication().getSessionManager()

                    SessionDiagnosisHelper.addSetExpiredEvent("EISessionManager is null")
                    setExpired()
                }
                return field
            }

        //Expressed in ms
        private var dateAuthenticatedUntil: Long = SESSION_UNINITIALIZED

        private fun scheduleDisconnection(triggerAtMillis: Long): Boolean {
            // Without exact alarm permission the deadline is left unchanged and false is returned.
            if (!canScheduleDisconnection()){
                Log.e("We do not have permission to schedule an alarm")
                return false
            }

            // Stored before scheduling, so isAuthenticated follows the deadline even when no
            // manager is available.
            dateAuthenticatedUntil = triggerAtMillis
            instance?.disconnectionAlarm?.scheduleAlarm(triggerAtMillis)
            return true
        }

        /**
         * Cleans session data
         */
        @JvmStatic
        fun cleanSession() {
            SessionDiagnosisHelper.addCleanSessionEvent("EiSessionManager cleanSession has been called")
            instance?.cleanSessionInternal()
        }

        /**
         * Disconnects user if its session has expired or if the request comes from the user
         *
         * @param fromSessionTimeoutBroadcast Whether the call comes from the session timeout broadcast receiver
         * @param fromUser Whether the disconnection is requested by the user
         */
        @JvmStatic
        @JvmOverloads
        fun disconnect(fromSessionTimeoutBroadcast: Boolean = false, fromUser: Boolean = false) {
            SessionDiagnosisHelper.addEventToHistory(
                "Disconnect has been called with " +
                        " fromSessionTimeoutBroadcast = $fromSessionTimeoutBroadcast" +
                        " & fromUser = $fromUser" +
                        " and hasExpired() ${hasExpired()} "
            )
            // A user request disconnects even when the session has not expired.
            if (hasExpired() || fromUser) {
                SessionDiagnosisHelper.addEventToHistory("onUserDisconnected is called")
                instance?.onUserDisconnected(fromSessionTimeoutBroadcast)
            }
        }

        /**
         * Checks whether the session has already expired
         */
        @JvmStatic
        fun hasExpired(): Boolean {
            val info: String? =
                when {
                    instance == null -> " instance == null"
                    isNewInstanceOrGarbageCollected -> "isNewInstanceOrGarbageCollected is true"
                    dateAuthenticatedUntil != SESSION_UNINITIALIZED -> " dateAuthenticatedUntil != SESSION_UNINITIALIZED and !isAuthenticated is ${!isAuthenticated()}"
                    else -> "false"
                }
            SessionDiagnosisHelper.addEventToHistory("hasExpired return " + info)

            // An uninitialized session (-1) does not count as expired by itself; a deadline or
            // SESSION_EXPIRED must have been set first.
            return instance == null || isNewInstanceOrGarbageCollected || (dateAuthenticatedUntil != SESSION_UNINITIALIZED && !isAuthenticated())
        }

        /**
         * Initializes the countdown(Called at the beginning if the session)
         */
        @JvmStatic
        fun initializeSessionTimer(): Boolean {
            SessionDiagnosisHelper.addInitSessionEvent("EiSessionManager initializeSessionTimer has been called")
            // With no manager, -1 is stored and no alarm is scheduled.
            return scheduleDisconnection(instance?.sessionDuration()?.afterCurrentTime() ?: SESSION_UNINITIALIZED)
        }

        /**
         * Sets the session expired
         */
        @JvmStatic
        fun setExpired() {
            SessionDiagnosisHelper.addEventToHistory("EISessionManager.setExpired has been called")
            dateAuthenticatedUntil = SESSION_EXPIRED
        }

        /**
         * Reschedules the disconnection if the session has been initialized
         */
        @JvmStatic
        fun updateSessionTimer(): Boolean {
            // Only a real deadline is extended. Uninitialized or expired sessions return false and
            // stay as they are.
            if (dateAuthenticatedUntil > 0)
                return scheduleDisconnection(instance?.sessionDuration()?.afterCurrentTime() ?: SESSION_EXPIRED)

            return false

        }

        /**
         * Calls updateSession if is about to be disconnected and returns if session was updated
         */
        @JvmStatic
        fun updateUserSession(): Boolean {
            return if (isAboutToBeDisconnected()){
                updateSessionTimer().also { instance?.pingServer() }
            } else {
                false
            }
        }

        /**
         * Checks exact alarm permission on Android API >= 31
         */
        fun canScheduleDisconnection(): Boolean {
            return EIApplication.getResourcesContext().canScheduleExactAlarm()
        }

        @JvmStatic
        fun cancelDisconnectionAlarm(): Any = instance?.disconnectionAlarm?.cancelAlarm() ?: false

        /**
         * Retrieves the session length in ms
         */
        @JvmStatic
        fun getSessionLengthInMillis(): Long = instance?.sessionDuration() ?: 0L

        fun getRestartAppIntent(fromSessionTimeoutBroadcast: Boolean) = instance?.getRestartAppIntentInternal(fromSessionTimeoutBroadcast)

        fun isAboutToBeDisconnected(): Boolean {
            // True only in the second half of the session. For example, with a 30 min session and
            // 10 min left, 10 <= 15, so the timer is renewed and the server pinged.
            return isAuthenticated() && dateAuthenticatedUntil <= System.currentTimeMillis() + (getSessionLengthInMillis() / 2)
        }

        @JvmStatic
        fun isAuthenticated(): Boolean = dateAuthenticatedUntil >= System.currentTimeMillis()
    }

    /**
     * Defines the child session manager as this one
     */
    init {
        // Must stay above disconnectionAlarm. That initializer reads instance, and at that point
        // subclass fields are not yet initialized.
        instance = this
    }

    /**
     * The same request code and intent are used to schedule and cancel, so cancelAlarm matches the
     * scheduled alarm.
     */
    private val disconnectionAlarm: EiAlarm = EiExactAlarm(
        EIApplication.getResourcesContext(),
        Intent(EIApplication.getResourcesContext(), instance?.getSessionTimeoutBroadcastReceiverInternal()),
        SESSION_ID
    )

    /**
     * Gets the session length in ms
     */
    abstract fun sessionDuration(): Long

    /**
     * To be implemented in subclasses : called when the session timer is renewed
     */
    open fun pingServer() {}

    /**
     * Gets the intent used to restart the app after disconnecting
     */
    open fun getRestartAppIntentInternal(fromSessionTimeoutBroadcast: Boolean): Intent? = null

    /**
     * To be implemented in subclasses : how session is handled on disconnection
     */
    open fun onUserDisconnected(fromSessionTimeoutBroadcast: Boolean) {
        // By default a disconnection only cleans the session.
        instance?.cleanSessionInternal()
    }

    /**
     * Cleans preexisting session information
     */
    open fun cleanSessionInternal() {
        // Reset to uninitialized rather than expired, so the next session starts from a clean
        // state.
        dateAuthenticatedUntil = SESSION_UNINITIALIZED
        ReEIPreferences.clearCache()
        cancelDisconnectionAlarm()
        EiCookieManager.removeAllCookies()
    }

    /**
     * To be implemented in subclasses
     */
    abstract fun init()

    open fun getSessionTimeoutBroadcastReceiverInternal(): Class<out EIBroadcastReceiver>? {
        return EISessionTimeoutBroadcastReceiver::class.java
    }
}
