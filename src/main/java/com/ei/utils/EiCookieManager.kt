package com.ei.utils

import android.webkit.CookieManager
import com.ei.extensions.logException
import com.ei.lifecycle.components.CookieDiagnosisHelper
import java.net.HttpCookie
import java.util.AbstractMap
import java.util.concurrent.ConcurrentHashMap
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

private const val EQUAL = "="
private const val SEMICOLON = ";"

/**
 * EiCookieManager simplify cookie management by synchronizing the Android Web view cookie manager and the API cookie
 * management.
 *
 * All cookies expiration is not managed.
 * The cookie management is in memory. That means they will be lost if the application is closed.
 */
object EiCookieManager {

    /**
     * Keyed by URL host, then by cookie name. Each inner value is the whole text cookie with its
     * attributes, not only the value.
     */
    val cookies = ConcurrentHashMap<String, HashMap<String, String>>()

    /**
     * Gets all session cookies set for the url as text cookies.
     *
     * @param url Url with cookies. The cookies are grouped by Uri hostname.
     */
    fun getCookies(url: String) = url.toHttpUrlOrNull()?.let { getCookies(it) }

    /**
     * Gets all session cookies set for a url as text cookies.
     *
     * @param url Url with cookies. The cookies are grouped by Uri hostname.
     */
    fun getCookies(url: HttpUrl): String? {
        val allCookies = ArrayList<String>()
        // Only the host is used for lookup, so scheme, port and path are ignored. http and https
        // on the same host share cookies.
        val cookies = cookies[url.host]
        return if (cookies == null) {
            null
        } else {
            for ((_, cookieValue) in cookies) {
                allCookies.add(cookieValue)
            }
            // Values are joined with ";" and no space, and keep their attributes. For example,
            // "a=1; Secure" and "b=2" give "a=1; Secure;b=2", in no guaranteed order.
            return allCookies.joinToString(SEMICOLON)
        }
    }

    /**
     * Gets all session cookie value state set for the url.
     *
     * @param url        Url with cookies. The cookies are grouped by Uri hostname.
     * @param cookieName Cookie name.
     */
    fun getCookieValue(url: String, cookieName: String) = url.toHttpUrlOrNull()?.let { getCookieValue(it, cookieName) }

    /**
     * Gets all session cookie value state set for a url.
     *
     * @param url        Url with cookies. The cookies are grouped by Uri hostname.
     * @param cookieName Cookie name.
     */
    fun getCookieValue(url: HttpUrl, cookieName: String): String? {
        var cookieValue: String? = null
        val cookie = cookies[url.host]?.get(cookieName)
        if (cookie != null) {
            try {
                // Takes the text before the first ";", then everything after the first "=". For
                // example, "sid=ab=c; Secure" gives "ab=c". A segment without "=" throws here, and
                // the method then returns null.
                cookieValue = cookie.split(SEMICOLON)?.get(0)?.split(EQUAL, limit = 2)?.get(1)?.trim()
            } catch (exception: Exception) {
                Log.e(exception)
                exception.logException("The cookie $cookie doesn't follow the format <cookie-name>=<cookie-value>; Expires=<date>; Max-Age=<non-zero-digit>; Secure; HttpOnly ...")
            }
        }
        return cookieValue
    }

    /**
     * Set a session cookie for a Url (adapted for Android Web view cookie manager.)
     *
     * @param url    Url with cookies. The cookies are grouped by Uri hostname.
     * @param cookie The cookie to set as text cookie following the below format:
     * `<cookie-name>=<cookie-value>; Expires=<date>; Max-Age=<non-zero-digit>;
     * Secure; HttpOnly ...`.
     */
    fun setCookie(url: String, cookie: String) = url.toHttpUrlOrNull()?.let { setCookie(it, cookie) }

    /**
     * Set a session cookie for a Url (adapted for Android Web view cookie manager.)
     *
     * @param url    Url with cookies. The cookies are grouped by Uri hostname.
     * @param cookie The cookie to set as text cookie following the below format:
     * `<cookie-name>=<cookie-value>; Expires=<date>; Max-Age=<non-zero-digit>;
     * Secure; HttpOnly ...`.
     */
    fun setCookie(url: HttpUrl, cookie: String) = cookie.toMapEntry()?.let { setCookie(url, it) }

    /**
     * Set a session cookie for a Url (adapted for Android Web view cookie manager.)
     *
     * @param url    Url with cookies. The cookies are grouped by Uri hostname.
     * @param cookie The cookie to set as a [Map.Entry] (the converted text header cookie : `<cookie-name>
     * =<cookie-value>; Expires=<date>; Max-Age=<non-zero-digit>; Secure; HttpOnly ...`),
     * the key being the `<cookie-name>` and
     * the value being the whole header cookie. This format allows to parse both for EiCookieManager and Android
     * Web view cookie manager.
     */
    private fun setCookie(url: HttpUrl, cookie: Map.Entry<String, String>) {
        // The WebView manager is written before the in-memory map. If the WebView manager is null,
        // only the map is updated.
        getSystemCookieManagerInstance()?.setCookie(url.toString(), cookie.value)
        if (cookies[url.host] == null) {
            Log.i("Cookies initialization for url ${url.host}.")
            cookies[url.host] = HashMap()
        }
        // Setting the same name again on the same host replaces the earlier text cookie.
        cookies[url.host]?.put(cookie.key, cookie.value)
        Log.i("Cookie ${cookie.value} set for url ${url.host}.")
        CookieDiagnosisHelper.addCookieSetEvent(cookie.value, url.host)
    }

    /**
     * Removes a cookie set for the url.
     *
     * @param url        Url with the cookie to remove. The cookies are grouped by Uri hostname.
     * @param cookieName Cookie name.
     */
    fun removeCookie(url: String, cookieName: String) = url.toHttpUrlOrNull()?.let { invalidateCookie(it, cookieName) }

    /**
     * Removes a cookie set for a url.
     *
     * @param url        Url with the cookie to remove. The cookies are grouped by Uri hostname.
     * @param cookieName Cookie name.
     */
    private fun invalidateCookie(url: HttpUrl, cookieName: String) {
        // Remove the cookie for the Android Web View cookie manager instance.
        getSystemCookieManagerInstance()?.setCookie(url.toString(), "$cookieName=; Max-Age=0;")
        // Remove the cookie from the EiCookieManager instance.
        cookies[url.host]?.remove(cookieName)
    }

    /**
     * Remove all cookies from EiCookieManager and also for Android Web View cookie manager.
     */
    fun removeAllCookies() {
        // The in-memory map is emptied at once. The WebView removal runs asynchronously and has no
        // callback.
        cookies.clear()
        getSystemCookieManagerInstance()?.removeAllCookies(null)
        Log.i("All cookies have been removed.")
        CookieDiagnosisHelper.addEventToHistory("All cookies have been removed")
    }

    /**
     * Synchronize url cookies with Android Web view cookie manager.
     *
     * @param url Url with cookies. The cookies are grouped by Uri hostname.
     */
    fun syncCookiesWithCookieManager(url: String) = url.toHttpUrlOrNull()?.let { syncCookiesWithCookieManager(it) }

    /**
     * Synchronize url cookies with Android Web view cookie manager.
     *
     * @param url Url with cookies. The cookies are grouped by Uri hostname.
     */
    private fun syncCookiesWithCookieManager(url: HttpUrl) {
        // Pushes every stored text cookie for the host to WebView under this URL. A host with no
        // entry does nothing.
        cookies[url.host]?.forEach { (key, value) ->
            getSystemCookieManagerInstance()?.setCookie(url.toString(), value)?.let {
                Log.i("Cookie $key synchronized.")
            } ?: Log.i("Cookie $key not synchronized because CookieManager is null.")
        }
    }

    /**
     * Whether the first cookie parsed from the entry value has expired.
     */
    private fun Map.Entry<String, String>.isExpired(): Boolean = try {
        // Only the first cookie parsed from the value is checked. A parse failure counts as not
        // expired.
        HttpCookie.parse(value).firstOrNull()?.hasExpired() == true
    } catch (e: Exception) {
        Log.e(e)
        false
    }

    /**
     * Converts a text cookie into an entry keyed by the cookie name, the value being the whole text cookie.
     */
    private fun String.toMapEntry(): Map.Entry<String, String>? = try {
        // The key is the text before the first "=" of the first segment. For example, "sid=abc;
        // Path=/" gives the key "sid".
        AbstractMap.SimpleEntry(split(SEMICOLON)[0].split(EQUAL)[0], this)
    } catch (e: Exception) {
        Log.e(e)
        e.logException("The cookie $this doesn't follow the format <cookie-name>=<cookie-value>; Expires=<date>; Max-Age=<non-zero-digit>; Secure; HttpOnly ...")
        null
    }

    /**
     * Returns null when the WebView cookie manager cannot be obtained. Callers then skip the
     * WebView side.
     */
    fun getSystemCookieManagerInstance() = try {
        CookieManager.getInstance()
    } catch (e: Throwable) {
        null
    }
}
