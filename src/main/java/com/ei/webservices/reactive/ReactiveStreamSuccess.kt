/*
 * Success result carrying an optional response object and optional OkHttp headers.
 */
package com.ei.webservices.reactive

import okhttp3.Headers

data class ReactiveStreamSuccess(
        val response: Any? = null,
        val headers: Headers? = null) : ReactiveStreamResult()
