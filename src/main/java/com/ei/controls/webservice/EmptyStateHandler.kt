/*
 * Decides for each successful stream result whether its data counts as empty, and shows or hides
 * the matching empty-state view.
 */
package com.ei.controls.webservice

import com.ei.webservices.reactive.ReactiveStreamEntry
import com.ei.webservices.reactive.ReactiveStreamResult
import com.ei.webservices.reactive.ReactiveStreamSuccess

abstract class EmptyStateHandler(
    val isEmpty:
    (streamEntry: ReactiveStreamEntry, result: ReactiveStreamSuccess) -> Boolean
) {
    abstract fun showEmptyState(result: ReactiveStreamSuccess)
    abstract fun hideEmptyState(result: ReactiveStreamResult)
}
