/*
 * Turns an Observable into a stream of loading, success and error results, and subscribes to such
 * a stream by passing each kind to its own callback. mapToReactiveStreamResult emits a loading
 * result first and wraps each item as a success. It also replaces an upstream error with one error
 * result and then completes. Both subscribe helpers run upstream work on the given scheduler, io
 * by default. They deliver on EiSchedulers.ui and return the Disposable.
 */
package com.ei.extensions

import com.ei.observable.EiSchedulers
import com.ei.utils.Log
import com.ei.webservices.reactive.ReactiveStreamError
import com.ei.webservices.reactive.ReactiveStreamLoading
import com.ei.webservices.reactive.ReactiveStreamResult
import com.ei.webservices.reactive.ReactiveStreamSuccess
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable

// Starts with a loading result, wraps each item as a success and turns an error into an error result.
fun <T> Observable<T>.mapToReactiveStreamResult(): Observable<ReactiveStreamResult> =
        map { it.toReactiveStreamResult() }
                .startWith(ReactiveStreamLoading())
                .doOnError { Log.e(it) }
                .onErrorResumeNext { throwable: Throwable -> Observable.just(throwable.toReactiveStreamResult()) }

/**
 * Expects a stream that is already mapped to results. The reified T allows the runtime is-check,
 * and with T = String a success holding 42 calls onError(null), as does a null response. Result
 * types not matched in the when are ignored.
 */
inline fun <reified T : Any> Observable<ReactiveStreamResult>.subscribeAsync(
    crossinline onLoading: () -> Unit = {},
    crossinline onError: (throwable: Throwable?) -> Unit = {},
    crossinline onSuccess: (result: T?) -> Unit = {},
    scheduler: Scheduler = EiSchedulers.io
) = subscribeOn(scheduler)
        .observeOn(EiSchedulers.ui)
        .subscribe(
            { result ->
                when (result) {
                    is ReactiveStreamError -> onError(result.throwable)
                    is ReactiveStreamLoading -> onLoading()
                    is ReactiveStreamSuccess -> if (result.response is T) onSuccess(result.response as T) else onError(null)
                    else -> {}
                }
            },
            {
                // This branch is reached only by errors signalled as Rx errors, not by
                // ReactiveStreamError items.
                onError(it)
            }
        )

/**
 * Maps before subscribing, so upstream failures reach onError as ReactiveStreamError items. Note
 * that onSuccess comes first here, unlike subscribeAsync.
 */
inline fun <reified T : Any> Observable<T>.subscribeAsyncToReactiveStreamResult(
    noinline onSuccess: (result: T?) -> Unit = {},
    noinline onError: (throwable: Throwable?) -> Unit = {},
    noinline onLoading: () -> Unit = {},
    scheduler: Scheduler = EiSchedulers.io
) = mapToReactiveStreamResult()
        .subscribeOn(scheduler)
        .observeOn(EiSchedulers.ui)
        .subscribe(
            { result ->
                when (result) {
                    is ReactiveStreamError -> onError(result.throwable)
                    is ReactiveStreamLoading -> onLoading()
                    is ReactiveStreamSuccess -> if (result.response is T) onSuccess(result.response as T) else onError(null)
                    else -> {}
                }
            },
            { onError(it) }
        )

/**
 * T is unbounded, so map resolves to this overload even when an item is itself a Throwable, and
 * that item is wrapped as a success.
 */
private fun <T> T.toReactiveStreamResult(): ReactiveStreamResult =
        ReactiveStreamSuccess(this)

private fun Throwable.toReactiveStreamResult(): ReactiveStreamResult =
        ReactiveStreamError(this)
