/*
 * Turns page messages into a native callback. The injected JavaScript adds a window message
 * listener that passes each message's data to onMessageReceived, which calls
 * Listener.playerHasPlayed only when the data equals the exact played event string.
 */
package com.e_i.presse.view.detailcontent.webviews.webinterfaces

import android.webkit.JavascriptInterface

class DigitekaWebInterface(private val listener: Listener) {

    companion object {
        const val TAG = "DigitekaWebInterface"

        private const val VIDEO_PLAYED_MESSAGE = "event=played"

        /**
         * The script reaches this object as window.DigitekaWebInterface, which is the value of
         * TAG, so the instance must be added to the WebView under that name.
         */
        const val JavaScript: String = "window.addEventListener('message',function(e)" +
                "{window.DigitekaWebInterface.onMessageReceived(e.data)},false);"
    }

    /**************************                Interface Start             **************************/
    interface Listener {
        fun playerHasPlayed()
    }
    /**************************                Interface End               **************************/

    /**************************                WebView JS Interface Start             **************************/
    @JavascriptInterface
    fun onMessageReceived(message: String) {
        if (message == VIDEO_PLAYED_MESSAGE) listener.playerHasPlayed()
    }

    /**************************                WebView JS Interface End               **************************/
}
