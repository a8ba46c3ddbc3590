@file:JvmName("ObservableRetryFunctionsKt")

package com.ei.observable

import com.ei.webservices.reactive.ReactiveStreamError
import com.ei.webservices.reactive.ReactiveStreamLoading
import com.ei.webservices.reactive.ReactiveStreamResult

import io.reactivex.Observable
import io.reactivex.ObservableTransformer

/**
 * ReactiveStreamError items are turned into errors so that retryWhen resubscribes. Once retries
 * run out, the last error is emitted as a ReactiveStreamError item instead of onError.
 * doOnResponse gets the attempt counter as it is at delivery.
 */
internal fun retryWith(
    retryFunction: RetryFunction,
    doOnResponse: (ReactiveStreamResult, Int) -> Unit
): ObservableTransformer<ReactiveStreamResult, ReactiveStreamResult> = ObservableTransformer { upstream ->
    // On error, rethrow an error to apply retry pattern. Whenever has a response propagate it.
    upstream.flatMap { response ->
        when (response) {
            is ReactiveStreamError -> Observable.error(response.throwable)
            else -> Observable.just(response)
        }
    }
        // Retry on error using provided RetryFunction
        .retryWhen(retryFunction)
        // Whenever is an error, return ReactiveStreamError.
        .onErrorReturn { ReactiveStreamError(it) }
        // Do on response.
        .map { response ->
            response.apply {
                // Do not count Loading Responses
                if (this !is ReactiveStreamLoading) doOnResponse(this, retryFunction.currentAttemptsCounter)
            }
        }
}
