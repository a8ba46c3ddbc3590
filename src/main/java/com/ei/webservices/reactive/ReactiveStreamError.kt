/*
 * Error result with an optional throwable and message; returnCode defaults to -1.
 */
package com.ei.webservices.reactive

data class ReactiveStreamError(val throwable: Throwable? = null, val returnCode: Int = -1, val returnMessage: String? = null) : ReactiveStreamResult()
