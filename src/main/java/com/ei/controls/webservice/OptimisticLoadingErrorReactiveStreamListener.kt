/*
 * Listener with no success handling. It only drives the error and loading indicators, never an
 * empty state, for requests whose data needs no processing.
 */
package com.ei.controls.webservice

import com.ei.webservices.reactive.ReactiveStreamEntry
import com.ei.webservices.reactive.ReactiveStreamSuccess

open class OptimisticLoadingErrorReactiveStreamListener(
    errorHandler: ErrorHandler? = null,
    loadingHandler: LoadingHandler? = null
) : LoadingErrorReactiveStreamListener(errorHandler, loadingHandler) {
    override fun onSuccess(streamEntry: ReactiveStreamEntry, result: ReactiveStreamSuccess) {}
}
