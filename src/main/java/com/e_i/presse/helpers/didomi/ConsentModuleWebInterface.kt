/*
 * Bridges page script in a WebView to a Kotlin listener. Once this object is added to a WebView,
 * script can call the annotated methods, and each forwards the user's consent choice to the
 * listener.
 */
package com.e_i.presse.helpers.didomi

import android.webkit.JavascriptInterface

class ConsentModuleWebInterface(private val listener: ConsentModuleListener) {
    companion object {
        val TAG = "ConsentModuleWebInterface"
    }

    interface ConsentModuleListener {
        fun userHasClickedOnAuthorizeAll()
        fun userHasClickedOnAuthorizeExternalContent(purposeIds: List<String>, vendorIds: List<String>)
    }

    /**
     * WebView runs these calls on a background thread, so the listener may need to switch threads
     * before touching UI.
     */
    @JavascriptInterface
    fun authorizeExternalContent(purposeIds: Array<String>, vendorIds: Array<String>) {
        listener.userHasClickedOnAuthorizeExternalContent(
            purposeIds.asList(),
            vendorIds.asList()
        )
    }

    @JavascriptInterface
    fun authorizeAll() {
        listener.userHasClickedOnAuthorizeAll()
    }
}
