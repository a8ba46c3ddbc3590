package com.ei.session

import android.content.Context
import android.content.Intent
import com.ei.controls.broadcast.EIBroadcastReceiver
import com.ei.lifecycle.components.SessionDiagnosisHelper

/**
 * Handle the Android broadcast sent when the session expires to execute disconnect()
 *  (This receiver is called by the AlarmManager)
 *
 */
class EISessionTimeoutBroadcastReceiver : EIBroadcastReceiver() {

    override fun onReceiveInForeground(context: Context?, intent: Intent?) {
        SessionDiagnosisHelper.addDisconnectEvent("EISessionTimeoutBroadcastReceiver onReceiveInForeground event")

        // Passing true marks the call as coming from the alarm. disconnect still acts only when
        // hasExpired is true.
        EISessionManager.disconnect(true)
    }

    /**
     * An alarm received in background does not disconnect and leaves the deadline as it is.
     */
    override fun onReceiveInBackground(context: Context?, intent: Intent?) {
        // Do nothing
    }
}
