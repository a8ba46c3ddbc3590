/*
 * Lists the three hot-stream outcomes that ReactiveHotStreamResult carries as a stream result.
 */
package com.ei.webservices.reactive

enum class HotStreamResult {
    REFRESH, INVALIDATED, INVALIDATION_LOADING
}
