/*
 * Shows and hides a loading indicator and holds the disposable of the stream it tracks, as set by
 * the listener.
 */
package com.ei.controls.webservice

import com.ei.webservices.reactive.ReactiveStreamLoading
import com.ei.webservices.reactive.ReactiveStreamResult
import io.reactivex.disposables.Disposable

abstract class LoadingHandler {
    var loadingDisposable: Disposable? = null
    abstract fun showLoading(loading: ReactiveStreamLoading)
    abstract fun hideLoading(result: ReactiveStreamResult)
}
