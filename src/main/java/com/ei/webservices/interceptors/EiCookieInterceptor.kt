/*
 * OkHttp interceptor that keeps cookies in EiCookieManager: before the call it sets the stored
 * cookies for the request URL as the Cookie header, and afterwards it stores each Set-Cookie
 * response value against that URL.
 */
package com.ei.webservices.interceptors

import com.ei.utils.EiCookieManager
import com.ei.utils.Log
import okhttp3.Interceptor
import okhttp3.Response

private const val COOKIE = "Cookie"

private const val SET_COOKIE = "Set-Cookie"

class EiCookieInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        // With no stored cookies the request goes out unchanged.
        EiCookieManager.getCookies(request.url)?.also {
            Log.v("Setting cookie: $it")
            request = request
                .newBuilder()
                .header(COOKIE, it)
                .build()
        }

        val response = chain.proceed(request)

        response.headers.values(SET_COOKIE).forEach {
            Log.v("Storing cookies: $it")
            EiCookieManager.setCookie(request.url, it)
        }

        return response
    }
}
