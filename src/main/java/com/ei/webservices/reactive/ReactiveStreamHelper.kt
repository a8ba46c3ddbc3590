/*
 * Runs reactive web-service streams and shares one in-flight call among all observers of the same
 * entry. observe builds a cached observable per entry, keeps it in currentCallsCache until a
 * Success or Error item arrives, and delivers items on the UI scheduler through subscribe. Hot
 * streams are BehaviorSubjects keyed by entry: an INVALIDATED value makes observeHotStream re-run
 * observe, and attachHotStreamsToStream pushes loading and invalidation signals into them around
 * another stream. Each entry's cleaner subject in streamsCleaner ends its stream through takeUntil
 * when completed, so it must be created before the stream is built.
 */
package com.ei.webservices.reactive

import android.util.LruCache
import com.ei.observable.EiSchedulers
import com.ei.utils.Log
import com.ei.utils.acra.Loglevel
import com.ei.utils.acra.handleSilentException
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import org.acra.ACRA
import java.util.Collections
import java.util.HashMap

object ReactiveStreamHelper{
    /**
     * Holds at most 25 running observables; when full, the least recently used entry is evicted
     * and a later observe for it starts a new call.
     */
    var currentCallsCache = LruCache<ReactiveStreamEntry, Observable<out ReactiveStreamResult>>(25)
    val hotStreams = hashMapOf<ReactiveStreamEntry, BehaviorSubject<ReactiveHotStreamResult>>()
    /**
     * Completing an entry's subject ends the matching shared stream, because observe wires it in
     * as the takeUntil signal.
     */
    val streamsCleaner = Collections.synchronizedMap(HashMap<ReactiveStreamEntry, BehaviorSubject<Unit>>())

    //region hot stream
    fun attachHotStreamsToStream(stream: ReactiveStream, hotStreamEntries: List<ReactiveStreamEntry>): ReactiveStream {
        hotStreams.containsKey(stream.entry)

            // doOnSubscribe marks every listed hot stream as loading, and doFinally runs on
            // completion, error or dispose, so listeners observing those hot streams reload.
            val outputObservable = stream.unSyncedObservable
                    .doOnSubscribe {
                        notifyHotStreams(ReactiveHotStreamResult(HotStreamResult.INVALIDATION_LOADING), hotStreamEntries)
                    }
                    .doFinally {
                        notifyHotStreams(ReactiveHotStreamResult(HotStreamResult.INVALIDATED), hotStreamEntries)
                    }

            return ReactiveStream(stream.entry, outputObservable)
    }

    /**
     * Completing the hot subject ends its observeHotStream subscriptions, and completing the
     * cleaner stops any running call for the entry.
     */
    fun disposeHotStream(hotStream: ReactiveStream) {
        val behaviorSubject = hotStreams[hotStream.entry]
        behaviorSubject?.onComplete()
        hotStreams.remove(hotStream.entry)

        val cleanerSubject = streamsCleaner[hotStream.entry]
        cleanerSubject?.onComplete()
        streamsCleaner.remove(hotStream.entry)
    }

    fun notifyHotStreams(reactiveHotStreamResult: ReactiveHotStreamResult, hotStreamEntries: List<ReactiveStreamEntry>) {
        // Entries with no hot subject are skipped by the safe call.
        hotStreamEntries.forEach {
            hotStreams[it]?.onNext(reactiveHotStreamResult)
        }
    }
    //endregion hot stream

    //region main stream
    @JvmOverloads
    fun observe(stream: ReactiveStream, listener: ReactiveStreamListener? = null, isHotStream: Boolean = false) {
        val outputObservable : Observable<out ReactiveStreamResult>

        // The cache lookup and the insert happen under one lock, so two observers of the same
        // entry cannot both start a call through it.
        synchronized(currentCallsCache) {
            hotStreams.containsKey(stream.entry)
            val currentlyRunningStream = currentCallsCache[stream.entry]

            // A "NO_ID" entry always gets a fresh observable and is never cached (see the check
            // below), so each observe of it makes its own call.
            outputObservable = if (currentlyRunningStream == null || stream.entry.id == "NO_ID") {
                // Created before takeUntilOnError reads it, so the lookup on the next line finds a
                // subject.
                streamsCleaner[stream.entry] = BehaviorSubject.create()
                stream.unSyncedObservable
                        .takeUntilOnError(streamsCleaner[stream.entry]){
                            Log.e("Stream id ${stream.entry.id} failed\n$it")
                            currentCallsCache.remove(stream.entry)
                        }
                        .cache()
                        .doOnNext {
                            when (it) {
                                is ReactiveStreamSuccess, is ReactiveStreamError -> {
                                    // A terminal item frees the entry, so the next observe starts
                                    // a new call instead of replaying this one.
                                    currentCallsCache.remove(stream.entry)
                                    // For a hot entry the cleaner is kept until disposeHotStream,
                                    // so only non-hot streams are ended here.
                                    if (!hotStreams.keys.contains(stream.entry)) {
                                        var behaviorSubject = streamsCleaner[stream.entry]
                                        behaviorSubject?.onComplete()
                                        streamsCleaner.remove(stream.entry)
                                    }
                                }
                                else -> {}
                            }
                        }
                        .doOnComplete{
                            currentCallsCache.remove(stream.entry)
                        }
                        .doOnError{
                            Log.e("Stream id ${stream.entry.id} failed\n$it")
                            currentCallsCache.remove(stream.entry)
                        }.also {
                            if (stream.entry.id != "NO_ID") {
                                currentCallsCache.put(stream.entry, it)
                            }
                        }
            } else {
                // Reuses the running observable; subscribing again does not repeat the call,
                // because it goes through cache().
                currentCallsCache.get(stream.entry)
            }
            subscribe(stream, outputObservable, listener)
        }
    }

    fun observeHotStream(stream: ReactiveStream, listener: ReactiveStreamListener? = null) {
        var hotStream = hotStreams[stream.entry]
        if (hotStream == null) {
            // The INVALIDATED default makes the first observer trigger a load straight away.
            hotStream = BehaviorSubject.createDefault(ReactiveHotStreamResult(HotStreamResult.INVALIDATED))
            hotStreams[stream.entry] = hotStream
            streamsCleaner[stream.entry] = BehaviorSubject.create()
        }

        // The current value is handled at once on the calling thread.
        hotStream.value?.let { onHotStreamResult(it, stream, listener) }

        val obs = hotStream
                .observeOn(EiSchedulers.ui)
                .subscribeOn(EiSchedulers.io)
                .skip(1)
        obs.subscribe({onHotStreamResult(it, stream, listener)})
    }

    private fun onHotStreamResult(hotStreamResult: ReactiveHotStreamResult, stream: ReactiveStream, listener: ReactiveStreamListener? = null) {
        // INVALIDATED reloads through observe, INVALIDATION_LOADING becomes a plain loading item,
        // and any other result is passed on as it is.
        when (hotStreamResult.result) {
            HotStreamResult.INVALIDATED -> {
                observe(stream, listener, true)
            }
            HotStreamResult.INVALIDATION_LOADING -> {
                listener?.onChanged(stream.entry, ReactiveStreamLoading())
            }
            else -> listener?.onChanged(stream.entry, hotStreamResult)
        }
    }
    //endregion main stream

    private fun subscribe(stream: ReactiveStream, observable: Observable<out ReactiveStreamResult>, listener: ReactiveStreamListener?) {
        var disposable: Disposable? = null
        disposable = observable
                .subscribeOn(EiSchedulers.io)
                .observeOn(EiSchedulers.ui)
                .doOnError {
                    Log.e(it)
                }
                .subscribe({
                    // Drops items that arrive after the listener's disposable has been disposed.
                    if (disposable != null && (disposable as Disposable).isDisposed) {
                        Log.v("Stream ${stream.entry.id} already disposed.")
                        return@subscribe
                    }
                    // Exceptions from the listener are logged and reported silently, so they never
                    // reach the error callback.
                    try {
                        listener?.onChanged(stream.entry, it)
                    } catch (e: Exception) {
                        Log.e("Listener on stream ${stream.entry.id} failed.")
                        Log.e(e)
                        ACRA.getErrorReporter().handleSilentException(e, Loglevel.ERROR, "Exception in stream ${stream.entry.id}")
                    }
                }, {
                    Log.e("Stream ${stream.entry.id} failed.\n$it")

                    // An error completes the entry's cleaner and removes it.
                    var behaviorSubject = streamsCleaner[stream.entry]
                    behaviorSubject?.onComplete()
                    streamsCleaner.remove(stream.entry)
                })
        (listener as? DisposableReactiveStreamListener)?.onDisposableCreated(disposable)
    }
}

/**
 * Stops when the given subject signals and calls onErrorCallback for each error before passing it
 * downstream.
 */
fun Observable<out ReactiveStreamResult>.takeUntilOnError(predicate: BehaviorSubject<Unit>?, onErrorCallback: (Throwable) -> Unit): Observable<out ReactiveStreamResult> {
    return this
            .takeUntil(predicate)
            .doOnError {
                onErrorCallback(it)
            }
}
