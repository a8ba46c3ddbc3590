/*
 * Callback receiving each result emitted for a stream entry.
 */
package com.ei.webservices.reactive

interface ReactiveStreamListener {
    fun onChanged(streamEntry: ReactiveStreamEntry, result: ReactiveStreamResult)
}
