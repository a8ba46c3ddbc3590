/*
 * Holds the outcome of a network call as a result or a failure. Built from a throwable, it is
 * unsuccessful and keeps the message. It gets the network code for network or connection
 * exceptions and the generic error code otherwise.
 */
package com.e_i.presse.core.repository

import com.ei.webservice.exceptions.ConnectionException
import com.ei.webservice.exceptions.NetworkException
import kotlin.jvm.JvmField

class NetworkResponse<T: Any> {

    @JvmField
    var successful: Boolean

    @JvmField
    var result: T?

    @JvmField
    var returnCode: Int

    @JvmField
    var errorMessage: String? = null

    constructor(error: Throwable) {
        successful = false
        returnCode = getReturnCode(error)
        errorMessage = error.message
        result = null
    }

    constructor(result: T?) {
        // A null result is unsuccessful, but its return code stays 0, the same value as
        // NO_DATA_ERROR_CODE.
        successful = result != null
        this.result = result
        returnCode = 0
    }

    companion object {

        private fun getReturnCode(e: Throwable): Int {
            return when (e) {
                is NetworkException,
                is ConnectionException -> ErrorCode.NETWORK_ERROR_CODE
                else -> ErrorCode.ERROR_CODE
            }
        }
    }
}
