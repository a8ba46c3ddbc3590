package com.e_i.presse.helpers.log

import com.ei.utils.acra.Loglevel
import com.ei.utils.acra.handleSilentException
import org.acra.ACRA

/**
 * Sends silent crash logs through ACRA.
 */
object LogHelper {

    enum class LogLevel(val acraLevel: Loglevel) {
        INFO(Loglevel.INFO),
        WARNING(Loglevel.WARNING),
        ERROR(Loglevel.ERROR)
    }

    /**
     * Logs the [throwable] with the [message] at the given [level], without crashing the app.
     */
    @JvmStatic
    fun logCrash(throwable: Throwable, message: String, level: LogLevel) {
        Thread {
            ACRA.getErrorReporter().handleSilentException(throwable, level.acraLevel, message)
        }.start()
    }
}
