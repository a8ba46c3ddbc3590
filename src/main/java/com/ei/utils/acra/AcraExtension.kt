/*
 * Sends handled exceptions to ACRA as silent reports tagged with a level, a description and a
 * return code. Every path ends in handleException, which serializes reports behind a fair lock so
 * the reporter's custom data belongs to one report at a time. The Once variants first check a
 * 100-entry LRU of recent keys to skip repeats.
 */
package com.ei.utils.acra

import android.util.LruCache
import com.ei.utils.Log
import org.acra.ErrorReporter
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

internal const val SEND_EXCEPTION_LOCK_DEFAULT_TIMEOUT = 2000L // 2s
/**
 * Fair, so waiting callers acquire in arrival order; it guards the set, send and clear sequence on
 * custom data.
 */
private val sendExceptionLock = ReentrantLock(true)
/**
 * Only keys matter; once a key is evicted, the same exception can be reported again.
 */
private val logs: LruCache<String, String> = LruCache(100)

private fun handleException(
    reporter: ErrorReporter,
    exception: Throwable,
    level: Loglevel? = null,
    description: String? = null,
    identifier: CrashIdentifier = DefaultCrashIdentifier.DEFAULT
) {

    // Logged locally even when the report is later dropped for a lock timeout.
    Log.e(exception)

    try {
        // Waits at most 2 s; a timeout drops the report instead of blocking the caller, and an
        // interrupt lands in the outer catch.
        if (!sendExceptionLock.tryLock(
                SEND_EXCEPTION_LOCK_DEFAULT_TIMEOUT,
                TimeUnit.MILLISECONDS
            )
        ) {
            Log.e("handleSilentException call ignored because the lock is still not available after ${SEND_EXCEPTION_LOCK_DEFAULT_TIMEOUT}ms")
        } else {
            try {
                level?.levelString?.let { reporter.putCustomData(CustomDataFields.LEVEL.key, it) }
                if (description?.isNotEmpty() == true)
                    reporter.putCustomData(CustomDataFields.DESCRIPTION.key, "-_${description}_-")
                // With DefaultCrashIdentifier this gives "-_NONE", then INFO's severity code, then
                // "0000_-", via flatToString.
                reporter.putCustomData(
                    CustomDataFields.RETURN_CODE.key,
                    "-_${identifier.flatToString()}_-"
                )

                reporter.handleSilentException(exception);

                // Clearing every field stops one report's values leaking into the next, since
                // custom data stays on the reporter.
                for (field in CustomDataFields.values()) {
                    reporter.removeCustomData(field.key)
                }
            } finally {
                sendExceptionLock.unlock()
            }
        }
    } catch (e: Exception) {
        Log.e(e)
    }
}

/**
 * Records the exception silently with the given severity level
 */
@Deprecated("To allow a simpler search of our logs in the PFTL, a crash identifier must be put within the log in order to fill the ReturnCode field in the PFTL.", ReplaceWith("handleSilentException(exception,description?,identifier"))
fun ErrorReporter.handleSilentException(
    exception: Throwable,
    level: Loglevel,
    description: String? = null
) {
    handleException(this, exception, level, description)
}

fun ErrorReporter.handleSilentException(
    exception: Throwable,
    description: String? = null,
    identifier: CrashIdentifier
) {
    // The level comes from the identifier's severity, so the two always agree.
    handleException(this, exception, identifier.returnCode().severity, description, identifier)
}

/**
 * Records the exception silently only once for the same exception, severity level and description
 */
@Deprecated("To allow a simpler search of our logs in the PFTL, a crash identifier must be put within the log in order to fill the ReturnCode field in the PFTL.", ReplaceWith("handleSilentExceptionOnce(exception,description,identifier"))
fun ErrorReporter.handleSilentExceptionOnce(
    exception: Throwable,
    level: Loglevel,
    description: String
) {
    // The key joins exception text, level and description; the same exception with another level
    // or description is reported again.
    val key = "${exception}${level.levelString}$description"
    synchronized(logs) {
        if (!logs.snapshot().containsKey(key)){
            handleSilentException(exception, level, description)
            logs.put(key, key)
        }
    }

}
fun ErrorReporter.handleSilentExceptionOnce(
    exception: Throwable,
    description: String,
    crashIdentifier: CrashIdentifier
) {
    val key = "${exception}${crashIdentifier.returnCode().severity.levelString}$description"
    synchronized(logs) {
        if (!logs.snapshot().containsKey(key)){
            handleSilentException(exception, description, crashIdentifier)
            logs.put(key, key)
        }
    }

}
