/*
 * Code strings for crash-report profile fields, with StringDef groups limiting which codes each
 * field accepts.
 */
package com.ei.utils.acra

import androidx.annotation.StringDef

/**
 * Used when a text value such as the user id is missing, unlike the numeric N_A code.
 */
const val UNSPECIFIED_VALUE = "N/A"

/**
 * Defines strins value to assign to crash-logs attachments related to user profile
 */
object EiReportValues {
    /**
     * Codes repeat across groups ("2" is YES, PASSWORD, ENROLLED and NON_ROOT), so a code only has
     * meaning within its field's group.
     */
    const val N_A = "1"
    const val YES = "2"
    const val NO = "3"
    const val PASSWORD = "2"
    const val PIN_CODE = "4"
    const val PASSWORD_AND_PIN_CODE = "5"
    const val FINGERPRINT = "3"
    const val ENROLLED = "2"
    const val NOT_SURE = "4"
    const val NOT_ENROLLED = "3"
    const val NON_ROOT = "2"
    const val ROOT = "3"
    const val PARANOIA_ROOT = "4"

    @Retention(AnnotationRetention.SOURCE)
    @StringDef(N_A, YES, NO)
    annotation class UserAuthenticatedValues

    @Retention(AnnotationRetention.SOURCE)
    @StringDef(N_A, PASSWORD, PIN_CODE, PASSWORD_AND_PIN_CODE, FINGERPRINT)
    annotation class UserAuthenticationModeValues

    /**
     * This group omits N_A and is the only one with NOT_SURE.
     */
    @Retention(AnnotationRetention.SOURCE)
    @StringDef(NOT_SURE, NON_ROOT, ROOT, PARANOIA_ROOT)
    annotation class UserIsRootValues

    @Retention(AnnotationRetention.SOURCE)
    @StringDef(ENROLLED, NOT_ENROLLED)
    annotation class ConfirmationMobileEnrollmentStatusValues
}
