/*
 * Shows stream errors; hiding is optional and does nothing unless overridden.
 */
package com.ei.controls.webservice

import com.ei.webservices.reactive.ReactiveStreamError
import com.ei.webservices.reactive.ReactiveStreamResult

abstract class ErrorHandler {
    abstract fun displayError(error: ReactiveStreamError)
    open fun hideError(result: ReactiveStreamResult): Unit {}
}
