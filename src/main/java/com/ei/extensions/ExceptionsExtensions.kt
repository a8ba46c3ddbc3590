/*
 * Logs exceptions locally and also sends them to ACRA as silent error reports.
 */
package com.ei.extensions

import android.content.Intent

import com.ei.utils.Log
import com.ei.utils.acra.handleSilentException
import com.ei.utils.acra.Loglevel

import org.acra.ACRA

fun Exception.logActivityNotFoundException(intent: Intent?) {
    logException("Can't find activity to launch this action ${intent?.action} with data ${intent?.dataString}")
}

/**
 * Generates a Java overload with no arguments.
 */
@JvmOverloads
fun Exception.logException(errorMessage: String? = null) {
    // Reporting runs on a new thread, so the caller is not blocked by ACRA.
    Thread {
        ACRA.getErrorReporter().handleSilentException(
                this, Loglevel.ERROR,
                errorMessage ?: message ?: ""
        )
    }.start()
    Log.e(this)
}
