/*
 * Debounces edits. Each change cancels the pending timer and starts a new one, so
 * afterSoftTextChanged runs once, 1000 ms after the last edit.
 */
package com.ei.detail.form.textinput

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import java.util.Timer
import java.util.TimerTask

abstract class SoftTextWatcher : TextWatcher {

    private var softTimer: Timer? = null

    final override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // do nothing
    }

    final override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // do nothing
    }

    final override fun afterTextChanged(s: Editable?) {
        softTimer?.cancel()
        softTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // The timer fires on a background thread, so the callback is posted to the
                    // main looper where views can be touched.
                    Handler(Looper.getMainLooper()).post { afterSoftTextChanged(s) }
                }
            }, 1000L)
        }

    }

    abstract fun afterSoftTextChanged(s: Editable?)
}
