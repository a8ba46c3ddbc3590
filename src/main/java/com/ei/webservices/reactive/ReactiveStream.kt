/*
 * Wraps an observable of ReactiveStreamResult and, when the entry has an id and syncing is
 * allowed, reroutes it through ReactiveStreamHelper.observe so subscribers receive results via a
 * listener.
 */
package com.ei.webservices.reactive

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

open class ReactiveStream(var entry: ReactiveStreamEntry = ReactiveStreamEntry(ReactiveStreamEntry.NO_ID), private val observable: Observable<out ReactiveStreamResult>, private var isSyncable: Boolean = true) {
    val unSyncedObservable: Observable<out ReactiveStreamResult>
        get() = observable


    fun getSyncedObservable(): Observable<out ReactiveStreamResult> {

        // An entry left at NO_ID, or a stream built with isSyncable false, gets the unwrapped
        // observable.
        if (entry.id == ReactiveStreamEntry.NO_ID || !isSyncable) {
            return observable
        }

        // Each subscription registers its own listener with ReactiveStreamHelper.observe.
        return Observable.create { emitter ->
            ReactiveStreamHelper.observe(this, object : DisposableReactiveStreamListener {
                override fun onChanged(streamEntry: ReactiveStreamEntry, result: ReactiveStreamResult) {
                    emitter.onNext(result)
                    // a success or an error ends the call, as ReactiveStreamHelper.observe ends its stream on them
                    if (result is ReactiveStreamSuccess || result is ReactiveStreamError) {
                        emitter.onComplete()
                    }
                }

                override fun onDisposableCreated(disposable: Disposable?) {
                    // Disposing the subscriber then disposes the helper's disposable too.
                    emitter.setDisposable(disposable)
                }
            })
        }

    }


}
