package com.ei.utils.acra

/**
 * CrashReport fields to be sent to Pftl
 */
internal enum class CustomDataFields constructor(val key: String) {
    /**
     * All entries are removed after each report, so a new field added here is cleared too.
     */
    DESCRIPTION("-_DESCRIPTION_-"),
    LEVEL("-_LEVEL_-"),
    RETURN_CODE("-_RETURN_CODE_-")
}
