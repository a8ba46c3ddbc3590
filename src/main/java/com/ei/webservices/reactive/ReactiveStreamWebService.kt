/*
 * Contract for services that publish their results as an observable stream of ReactiveStreamResult
 * items.
 */
package com.ei.webservices.reactive

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

interface ReactiveStreamWebService {

    fun createObservable(): Observable<ReactiveStreamResult>

    /**
     * By default the error is emitted as an ordinary item through onNext, so the stream is not
     * terminated.
     */
    fun handleError(webservice: ReactiveStreamWebService, emitter: ObservableEmitter<ReactiveStreamResult>, errorResult: ReactiveStreamError) {
        emitter.onNext(errorResult)
    }
}
