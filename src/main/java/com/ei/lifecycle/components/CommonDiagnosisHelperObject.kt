package com.ei.lifecycle.components

/**
 * Use this class to log lifecycle events.
 */
internal object CommonDiagnosisHelperObject : DiagnosisHelper() {
    /**
     * Header printed above the lifecycle history in the diagnosis report.
     */
    override val diagnosisTitle: String = "LIFECYCLE EVENTS"

}
