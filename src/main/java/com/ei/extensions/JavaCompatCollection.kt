/*
 * Delegates to Kotlin's distinctBy, which keeps the first element for each selector key.
 */
package com.ei.extensions

class JavaCompatCollection {
    companion object {
        fun <T, K> distinctBy(iterable: Iterable<T>, selector: (T) -> K): List<T> = iterable.distinctBy(selector)
    }
}
