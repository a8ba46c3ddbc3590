/*
 * Error state for network failures, fixed to the network error code.
 */
package com.e_i.presse.core.repository

class ResourceNetworkError<out T> @JvmOverloads constructor(message: String = "") : ResourceError<T>(message, ErrorCode.NETWORK_ERROR_CODE) {
    override val isNetworkError = true
}
