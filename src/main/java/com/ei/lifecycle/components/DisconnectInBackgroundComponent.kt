package com.ei.lifecycle.components

import android.app.Activity

import com.ei.extensions.eiApplication
import com.ei.extensions.shouldByPassDisconnectInBackground
import com.ei.lifecycle.common.SimpleLifecycleCallbacks
import com.ei.preferences.ReEIPreferences
import com.ei.session.EISessionManager
import com.google.gson.reflect.TypeToken

/**
 * Use this class to register components that monitor activities lifecycle
 * @param activitiesToBypassDisconnectionInBackgroundList defaults to null, you can specify activities that you want it to do not disconnect if SessionManager is authenticated
 */
internal abstract class DisconnectInBackgroundComponent(
    private val activitiesToBypassDisconnectionInBackgroundList: ArrayList<Class<Activity>>? = null
) : SimpleLifecycleCallbacks() {

    abstract val userId: String

    /**
     * Set when a listed activity pauses and cleared by the next resume of any activity, so a
     * bypass spans one pause/resume pair.
     */
    private var shouldByPassDisconnectInBackground = false

    /**
     * The "onActivityPaused" and "onActivityResumed" lifecycle events are used to detect if the app is going to background
     */
    override fun onActivityPaused(activity: Activity) {
        // Each pause starts the background-transition timer, and each resume stops it only after
        // the background check.
        eiApplication.startDetectBackgroundTransitionTimer()
        if (activitiesToBypassDisconnectionInBackgroundList?.contains(activity.javaClass) == true) {
            shouldByPassDisconnectInBackground = true
        }
    }

    /**
     * When returning from background, expires an authenticated session unless bypassed or automatic disconnection is off.
     */
    override fun onActivityResumed(activity: Activity) {

        if (eiApplication.wasInBackground) {
            // Expires only when all of these hold: the session is authenticated, there is no
            // bypass by flag or activity, and the stored preference is true. A missing preference
            // counts as false.
            if (EISessionManager.isAuthenticated() && !shouldByPassDisconnectInBackground(activity) && ReEIPreferences.retrieveObject(
                    DISCONNECT_IN_BACKGROUND_KEY, TypeToken.get(Boolean::class.java), false
                ) == true
            ) {
                SessionDiagnosisHelper.addSetExpiredEvent("DisconnectInBackgroundComponent onActivityResumed if condition is true ")
                EISessionManager.setExpired()
            }
        }
        // Cleared after the check so the bypass set by the last pause never carries over to a
        // later return from background.
        if (shouldByPassDisconnectInBackground) {
            shouldByPassDisconnectInBackground = false
        }
        eiApplication.stopDetectBackgroundTransitionTimer()
    }

    /**
     * Bypass if a listed activity paused last, or if the resumed activity itself opts out.
     */
    private fun shouldByPassDisconnectInBackground(activity: Activity?): Boolean =
        shouldByPassDisconnectInBackground || activity?.shouldByPassDisconnectInBackground() == true

}
