/*
 * Keeps a history of cookie-setting events under the "Cookie tracking" title.
 */
package com.ei.lifecycle.components

internal object CookieDiagnosisHelper : DiagnosisHelper() {

    /**
     * Each call adds one timestamped entry.
     */
    fun addCookieSetEvent(cookie: String, url: String) =
        addEventToHistory("Setting cookie: $cookie for url: $url")

    override val diagnosisTitle = "Cookie tracking"
}
