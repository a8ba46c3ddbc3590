package com.ei.utils.acra

/**
 * String key used to fill attachments in CrashReportData (crash-logs)
 */
enum class EiReportField constructor() {
    /**
     * Entry names are written as report keys, so renaming one changes the key in every crash
     * report.
     */
    OS,
    OS_VERSION,
    APP_NAME,
    MANUFACTURER,
    USER_ID,
    USER_NAME,
    USER_AUTHENTICATED,
    USER_AUTHENTICATION_MODE,
    USER_IS_ROOT,
    CONFIRMATION_MOBILE_ENROLLMENT_STATUS,
    USER_PREFERENCES,
    DIAGNOSIS_DATA
}
