/*
 * Wraps an observable of results and exposes it two ways: the raw observable, or, for an entry
 * with a real id and syncing enabled, an observable fed by ReactiveStreamHelper.observe.
 */
package com.ei.webservices.reactive

import io.reactivex.Observable

open class ReactiveStream(var entry: ReactiveStreamEntry = ReactiveStreamEntry(ReactiveStreamEntry.NO_ID), private val observable: Observable<out ReactiveStreamResult>, private var isSyncable: Boolean = true) {
    val unSyncedObservable: Observable<out ReactiveStreamResult>
        get() = observable


    fun getSyncedObservable(): Observable<out ReactiveStreamResult> {

        // Entries with NO_ID and unsyncable streams skip the helper and get the raw observable
        // unchanged.
        if (entry.id == ReactiveStreamEntry.NO_ID || !isSyncable) {
            return observable
        }

        // Each subscription registers a fresh listener, and only onNext is forwarded here; the
        // streamEntry argument is ignored.
        return Observable.create { emitter ->
            ReactiveStreamHelper.observe(this, object : ReactiveStreamListener {
                override fun onChanged(streamEntry: ReactiveStreamEntry, result: ReactiveStreamResult) {
                    emitter.onNext(result)
                }
            })
        }

    }


}
