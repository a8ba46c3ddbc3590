package com.ei.lifecycle.components

/**
 * Implement this interface to customize event message for this class
 */
internal interface CommonDiagnosisHelperDescription {
    /**
     * Used verbatim in place of the default class-name description in lifecycle history.
     */
    val diagnosisDescription: String
}
