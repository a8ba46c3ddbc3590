/*
 * Records why session operations were called, listed under "Session tracking".
 */
package com.ei.lifecycle.components

internal object SessionDiagnosisHelper : DiagnosisHelper() {

    /**
     * Each method puts the operation's name before the reason; DisconnectInBackgroundComponent
     * calls addSetExpiredEvent just before EISessionManager.setExpired.
     */
    fun addCleanSessionEvent(reason: String) =
        addEventToHistory("EISessionManager.cleanSession is called because of $reason")

    fun addInitSessionEvent(reason: String) =
        addEventToHistory("EIApplication.initSession is called because of $reason")

    fun addSetExpiredEvent(reason: String) =
        addEventToHistory("\"EISessionManager.setExpired is called because of $reason")

    fun addDisconnectEvent(reason: String) =
        addEventToHistory("EISessionManager.disconnect is called because of $reason")

    override val diagnosisTitle: String = "Session tracking"
}
