/*
 * Wraps a HotStreamResult so it can be emitted wherever a ReactiveStreamResult is expected.
 */
package com.ei.webservices.reactive

data class ReactiveHotStreamResult(val result:HotStreamResult):ReactiveStreamResult()
