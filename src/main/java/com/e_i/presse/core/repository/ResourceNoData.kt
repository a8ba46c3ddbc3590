/*
 * Error state for an empty result, fixed to the no-data code.
 */
package com.e_i.presse.core.repository

class ResourceNoData<out T> @JvmOverloads constructor(message: String = "") : ResourceError<T>(message, ErrorCode.NO_DATA_ERROR_CODE) {
    override val isNoData = true
}
