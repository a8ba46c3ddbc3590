/*
 * Bridges paywall events raised by JavaScript in a WebView to native code: each
 * @JavascriptInterface method forwards its scenario, widget and button strings unchanged to the
 * matching PooolModuleListener callback.
 */
package com.e_i.presse.helpers.poool

import android.webkit.JavascriptInterface

class PooolWebInterface(private val listener: PooolModuleListener) {

    companion object {
        val TAG = "PooolWebInterface"
    }

    @JavascriptInterface
    fun onPaywallSeen(scenario: String, widget: String, button: String?) {
        listener.onPaywallSeen(scenario, widget)
    }

    @JavascriptInterface
    fun onLoginClick(scenario: String, widget: String, button: String) {
        listener.onLoginClick(scenario, widget, button)
    }

    @JavascriptInterface
    fun onCustomButtonClick(scenario: String, widget: String, button: String) {
        listener.onCustomButtonClick(scenario, widget, button)
    }

    @JavascriptInterface
    fun onDiscoveryLinkClick(scenario: String, widget: String, button: String) {
        listener.onDiscoveryLinkClick(scenario, widget, button)
    }

    @JavascriptInterface
    fun onSubscribeClick(scenario: String, widget: String, button: String) {
        listener.onSubscribeClick(scenario, widget, button)
    }

    /**
     * Implementations may be called on the thread WebView uses for JavaScript calls, not
     * necessarily the main thread.
     */
    interface PooolModuleListener {
        fun onPaywallSeen(scenario: String, widget: String)
        fun onLoginClick(scenario: String, widget: String, button: String)
        fun onCustomButtonClick(scenario: String, widget: String, button: String)
        fun onDiscoveryLinkClick(scenario: String, widget: String, button: String)
        fun onSubscribeClick(scenario: String, widget: String, button: String)
    }
}
