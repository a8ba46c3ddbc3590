package com.ei.lifecycle.components

/**
 * This utility class is used to build session tracking from different sources
 */
internal open class DiagnosisHelperManager {

    open fun getDiagnosisHelperObjects(): ArrayList<DiagnosisHelper> = arrayListOf(
        CommonDiagnosisHelperObject,
        CookieDiagnosisHelper
    )

    /**
     * Concatenates every helper's report, each wrapped in blank lines. joinToString also inserts
     * its default ", " separator between reports.
     */
    val diagnosisHelperObjectsEventsAsString: String
        get() = getDiagnosisHelperObjects().joinToString { it ->
            StringBuilder().appendLine().appendLine(it.diagnosisAsString)
                .toString()
        }
}
