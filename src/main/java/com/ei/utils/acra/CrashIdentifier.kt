/*
 * Supplies the return code that tags each silent crash report.
 */
package com.ei.utils.acra

interface CrashIdentifier {
    fun returnCode(): ReturnCode
}
