/*
 * Keeps the onPause and inForeground flags on EISessionManager in step with Activity lifecycle
 * callbacks, and decides on creation and resume whether the session is cleaned, expired or
 * disconnected. Created, started and resumed mark the app as not paused and in the foreground,
 * while paused marks it paused but still in the foreground. Stopped moves it to the background
 * only after a pause. Whether the session is cleaned or expired or disconnected depends on
 * activity.isSafeToLaunchAppFrom().
 */
package com.ei.lifecycle.components

import android.app.Activity
import android.os.Bundle

import com.ei.extensions.isSafeToLaunchAppFrom
import com.ei.lifecycle.common.SimpleLifecycleCallbacks
import com.ei.session.EISessionManager

class SessionWatcherComponent : SimpleLifecycleCallbacks() {
    /**
     * A null argument leaves that flag unchanged, so a caller can update just one of the two
     * flags.
     */
    private fun setLifeCycleState(onPause: Boolean? = null, inForeground: Boolean? = null) {
        onPause?.let { EISessionManager.onPause = it }
        inForeground?.let { EISessionManager.inForeground = it }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        setLifeCycleState(false, true)
        val eiSessionManager = EISessionManager

        // Runs only while the manager reports a new instance or garbage collection. The flag is
        // cleared only on the safe branch, so an unsafe activity leaves it set and the next
        // created activity checks again.
        if (eiSessionManager.isNewInstanceOrGarbageCollected) {
            // takeIf yields null for an unsafe activity, which sends control to the elvis branch
            // below. That branch expires the session instead of cleaning it.
            activity.takeIf { activity.isSafeToLaunchAppFrom() }?.also {
                SessionDiagnosisHelper.addCleanSessionEvent("SessionWatcherComponent onActivityCreated activity.isSafeToLaunchAppFrom is true ")
                eiSessionManager.cleanSession()
                eiSessionManager.isNewInstanceOrGarbageCollected = false
            } ?: also {
                if (eiSessionManager.isNewInstanceOrGarbageCollected) {
                    SessionDiagnosisHelper.addSetExpiredEvent("SessionWatcherComponent onActivityCreated EISessionManager.isNewInstanceOrGarbageCollected is true  ")
                    eiSessionManager.setExpired()
                }
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        setLifeCycleState(true, true)
    }

    override fun onActivityResumed(activity: Activity) {
        SessionDiagnosisHelper.addEventToHistory("SessionWatcherComponent onActivityResumed calling EISessionManager.hasExpired()")
        with(EISessionManager) {
            // An expired session is cleaned when the resumed activity is safe to launch from, and
            // otherwise disconnect(true) is called.
            if (hasExpired()) {
                SessionDiagnosisHelper.addEventToHistory("SessionWatcherComponent onActivityResumed hasExpired is true for activity $activity")
                if (activity.isSafeToLaunchAppFrom()) {
                    SessionDiagnosisHelper.addCleanSessionEvent("SessionWatcherComponent onActivityResumed activity.isSafeToLaunchAppFrom is true ")
                    cleanSession()
                } else {
                    disconnect(true)
                }
            }
        }

        // The flags are set only after the expiry check, so hasExpired sees the state left by the
        // previous callback.
        setLifeCycleState(false, true)
    }

    override fun onActivityStarted(activity: Activity) {
        setLifeCycleState(false, true)
    }

    override fun onActivityStopped(activity: Activity) {
        // Stopping counts as going to the background only after a pause. For example, paused gives
        // (true, true) and a following stop gives (false, false).
        if (EISessionManager.onPause) {
            setLifeCycleState(false, false)
        }
    }
}
