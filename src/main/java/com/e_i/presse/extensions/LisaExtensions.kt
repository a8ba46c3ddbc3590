package com.e_i.presse.extensions

import com.e_i.presse.BaseApplication
import com.ei.utils.EiCookieManager

/**
 * Flushes the system cookie store to disk on the disk IO executor.
 */
fun EiCookieManager._flush() {
    // The flush writes to disk, so it runs on the disk IO executor to avoid blocking the caller.
    BaseApplication.getApplication().appExecutors.diskIO.execute {
        try {
            getSystemCookieManagerInstance()?.flush()
        } catch (e: Exception) {
            // Flush failures are ignored.
        }
    }
}

/**
 * Copies the cookies of the system cookie store for [url] into this cookie manager
 * if cookies are available.
 */
fun EiCookieManager._initialize(url: String) {
    // getCookie returns null when nothing is stored for url. Only then is copying skipped.
    val cookies = getSystemCookieManagerInstance()?.getCookie(url)
    if (cookies != null) {
        this.setCookie(url, cookies)
    }
}
