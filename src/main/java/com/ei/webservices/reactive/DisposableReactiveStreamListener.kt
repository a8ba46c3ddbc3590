/*
 * Extends the stream listener with a Disposable callback whose default body does nothing, so
 * implementers may skip overriding it.
 */
package com.ei.webservices.reactive

import io.reactivex.disposables.Disposable

interface DisposableReactiveStreamListener : ReactiveStreamListener {


    fun onDisposableCreated(disposable: Disposable?) {

    }
}
