/*
 * Stream listener for a paged RecyclerView list. While shouldPaginate is false, results go through
 * the base loading, error and empty-state handling. Once it is true, results only change the
 * pagination state: a success switches the adapter to success mode and feeds onSuccess, and an
 * error switches it to error mode and goes to a separate handler. Reaching the end of the list
 * asks for the next page through getNewItems, and isPaginating guards this so that only one
 * request runs at a time.
 */
package com.ei.controls.webservice

import androidx.recyclerview.widget.RecyclerView
import com.ei.adapters.EIRecyclerViewAdapter
import com.ei.adapters.items.RecyclerItem
import com.ei.controls.fragments.templates.listener.EIRecyclerListener
import com.ei.webservices.reactive.ReactiveStreamEntry
import com.ei.webservices.reactive.ReactiveStreamError
import com.ei.webservices.reactive.ReactiveStreamLoading
import com.ei.webservices.reactive.ReactiveStreamResult
import com.ei.webservices.reactive.ReactiveStreamSuccess
import java.util.ArrayList

abstract class PaginateListLoadingErrorReactiveStreamListener (
    private val recyclerView: RecyclerView,
    errorHandler: ErrorHandler,
    private val paginationErrorHandler: ErrorHandler,
    loadingHandler: LoadingHandler,
    emptyStateHandler: EmptyStateHandler? = null
): LoadingErrorReactiveStreamListener(errorHandler, loadingHandler, emptyStateHandler), EIRecyclerListener {
    /**
     * True from a page request until that request's next non-loading result.
     */
    private var isPaginating = false
    abstract fun getNewItems()
    abstract fun shouldPaginate(streamEntry: ReactiveStreamEntry?): Boolean

    open fun onPaginationSuccess(streamEntry: ReactiveStreamEntry, result: ReactiveStreamSuccess) {
        (this.recyclerView.adapter as? EIRecyclerViewAdapter)?.setPaginationOnSuccessMode()
        onSuccess(streamEntry, result)
    }

    open fun onPaginationError(error: ReactiveStreamError) {
        (this.recyclerView.adapter as? EIRecyclerViewAdapter)?.setPaginationOnErrorMode("")
        this.paginationErrorHandler.displayError(error)
    }

    override fun hasReachedEndOfList() {
        if (hasMoreItemsToDisplay(null) && !isPaginating) {
            isPaginating = true
            getNewItems()
        }
    }

    override fun onChanged(streamEntry: ReactiveStreamEntry, result: ReactiveStreamResult) {
        if (!shouldPaginate(streamEntry)) {
            super.onChanged(streamEntry, result)
            return
        }

        // Results of a pagination request only update the list's pagination state.
        this.isPaginating = result is ReactiveStreamLoading
        when (result) {
            is ReactiveStreamSuccess -> onPaginationSuccess(streamEntry, result)
            is ReactiveStreamError ->  {
                if(!isPaginating) onPaginationError(result)
            }
            else -> {}
        }
    }

    /**
     * Ignores the items; whether more exist depends only on shouldPaginate(null).
     */
    override fun hasMoreItemsToDisplay(items: ArrayList<RecyclerItem>?): Boolean {
        return this.shouldPaginate(null)
    }
}
