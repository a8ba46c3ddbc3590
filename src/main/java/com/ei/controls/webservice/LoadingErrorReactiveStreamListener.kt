/*
 * Routes each reactive stream result to optional loading, error and empty-state handlers, and
 * passes non-empty successes to onSuccess. A success or an error first hides all three indicators.
 * After that, a success either shows the empty state or calls onSuccess, a loading result shows
 * the loading indicator, and an error is displayed. The loading handler keeps the stream's
 * disposable once it is created.
 */
package com.ei.controls.webservice

import com.ei.webservices.reactive.DisposableReactiveStreamListener
import com.ei.webservices.reactive.ReactiveStreamEntry
import com.ei.webservices.reactive.ReactiveStreamError
import com.ei.webservices.reactive.ReactiveStreamLoading
import com.ei.webservices.reactive.ReactiveStreamResult
import com.ei.webservices.reactive.ReactiveStreamSuccess
import io.reactivex.disposables.Disposable

abstract class LoadingErrorReactiveStreamListener(
    private val errorHandler: ErrorHandler? = null,
    private val loadingHandler: LoadingHandler? = null,
    private val emptyStateHandler: EmptyStateHandler? = null
) : DisposableReactiveStreamListener {

    override fun onChanged(streamEntry: ReactiveStreamEntry, result: ReactiveStreamResult) {
        // Hiding runs before showing, so an empty state or error raised by this same result is not
        // hidden again straight away.
        if (result.isCompleted()) {
            loadingHandler?.hideLoading(result)
            errorHandler?.hideError(result)
            emptyStateHandler?.hideEmptyState(result)
        }

        when (result) {
            is ReactiveStreamSuccess -> {
                emptyStateHandler?.let { emptyStateHandler ->
                    if (emptyStateHandler.isEmpty.invoke(streamEntry, result)) {
                        emptyStateHandler.showEmptyState(result)
                        // Returning here skips onSuccess, so subclasses never see results that the
                        // handler judged empty.
                        return
                    }
                }
                onSuccess(streamEntry, result)
            }

            is ReactiveStreamLoading -> loadingHandler?.showLoading(result)
            is ReactiveStreamError -> errorHandler?.displayError(result)
            else -> {}
        }
    }

    abstract fun onSuccess(streamEntry: ReactiveStreamEntry, result: ReactiveStreamSuccess)

    private fun ReactiveStreamResult.isCompleted() = this is ReactiveStreamSuccess || this is ReactiveStreamError

    override fun onDisposableCreated(disposable: Disposable?) {
        loadingHandler?.loadingDisposable = disposable
    }
}
