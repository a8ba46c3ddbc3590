/*
 * Adds a Context extension that builds an OkHttp interceptor recording HTTP traffic through a
 * Chucker collector; @JvmOverloads lets Java callers leave out trailing defaulted arguments.
 */
@file:JvmName("EiChuckInterceptorKt")

package com.ei.webservices

import android.content.Context
import com.chuckerteam.chucker.api.ChuckerCollector
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.chuckerteam.chucker.api.RetentionManager
import okhttp3.Interceptor

/**
 * Builds a [ChuckerInterceptor] with a [ChuckerCollector].
 */
@JvmOverloads
fun Context.buildChuckerInterceptor(
    vararg headersToRemove: String = emptyArray(),
    showNotification: Boolean = true,
    alwaysReadResponseBody: Boolean = true,
    retentionPeriod: RetentionManager.Period = RetentionManager.Period.FOREVER
): Interceptor {
    // The collector gets the notification flag and retention period (default FOREVER), and each
    // header name given is redacted in the recorded traffic.
    return ChuckerInterceptor.Builder(this)
        .collector(ChuckerCollector(this, showNotification, retentionPeriod))
        .redactHeaders(*headersToRemove)
        .alwaysReadResponseBody(alwaysReadResponseBody)
        .build()
}
