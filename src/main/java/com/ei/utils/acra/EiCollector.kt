/*
 * Adds app-specific fields to each ACRA crash report, read from the EIApplication singleton at
 * collection time so the report reflects state when it is built. Each value is stored under the
 * name of its EiReportField constant.
 */
package com.ei.utils.acra

import android.content.Context
import android.os.Build
import com.ei.EIApplication
import org.acra.builder.ReportBuilder
import org.acra.collector.Collector
import org.acra.config.CoreConfiguration
import org.acra.data.CrashReportData

/**
 * Collect additional information using EIApplication Object and add to the CrashReport fields
 * Defines rules to collect values for new EiReportFields not collected automatically by Acra
 */
class EiCollector : Collector {
    override fun collect(
        context: Context,
        config: CoreConfiguration,
        reportBuilder: ReportBuilder,
        crashReportData: CrashReportData
    ) {
        val application = EIApplication.getApplication()

        // App name plus package, e.g. name "Demo" and package "com.ei.demo" gives
        // "Demo(com.ei.demo)".
        val app = "${application.logcrashAppName}(${application.packageName})"
        crashReportData.put(EiReportField.APP_NAME.name, app)
        val logcrashUsername = application.logcrashUsername
        // A missing user id or name becomes "N/A" rather than an absent field.
        crashReportData.put(EiReportField.USER_ID.name, logcrashUsername ?: UNSPECIFIED_VALUE)

        val logcrashUserFullName = application.logcrashUserFullName
        crashReportData.put(EiReportField.USER_NAME.name, logcrashUserFullName ?: UNSPECIFIED_VALUE)
        crashReportData.put(EiReportField.OS_VERSION.name, Build.VERSION.RELEASE)
        // Fixed platform tag for this collector.
        crashReportData.put(EiReportField.OS.name, "AN")
        crashReportData.put(EiReportField.MANUFACTURER.name, Build.MANUFACTURER)

        // These profile fields are copied without a fallback, unlike the user id and name.
        crashReportData.put(EiReportField.USER_AUTHENTICATED.name, application.logcrashIsUserAuthenticated)
        crashReportData.put(EiReportField.USER_AUTHENTICATION_MODE.name, application.logcrashUserAuthenticationMode)
        crashReportData.put(EiReportField.USER_IS_ROOT.name, application.logcrashIsUserRoot)
        crashReportData.put(EiReportField.CONFIRMATION_MOBILE_ENROLLMENT_STATUS.name, application.logcrashConfirmationMobileEnrollmentStatus)
        crashReportData.put(EiReportField.USER_PREFERENCES.name, application.logcrashUserPreferences)
        // Diagnosis events are flattened to one string by the diagnosis manager.
        crashReportData.put(EiReportField.DIAGNOSIS_DATA.name, application.diagnosisHelperManager.diagnosisHelperObjectsEventsAsString)
    }
}
