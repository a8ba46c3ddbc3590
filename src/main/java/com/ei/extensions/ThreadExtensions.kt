/*
 * Runs actions on the main thread, either at once or after a delay on a Timer.
 */
package com.ei.extensions

import android.os.Handler
import android.os.Looper
import com.ei.utils.ThreadUtils
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

/**
 * Created once, on first use, and bound to the main looper.
 */
private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Each call starts its own Timer thread, and the delay is converted to milliseconds.
 */
fun runDelayed(
        action: () -> Unit,
        delay: Long,
        delayUnit: TimeUnit = TimeUnit.MILLISECONDS,
        onUiThread: Boolean = false
) = Timer().schedule(object : TimerTask() {
    override fun run() {
        if (onUiThread) runOnUiThread(action) else action()
    }
}, delayUnit.toMillis(delay))

/**
 * On the main thread the action runs synchronously; otherwise it is queued.
 */
fun runOnUiThread(action: () -> Unit) {
    if (ThreadUtils.isMainThread()) action()
    else mainHandler.post { action() }
}
