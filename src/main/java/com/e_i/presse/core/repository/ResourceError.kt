/*
 * Error state of a resource, carrying a message, a return code that defaults to the generic error
 * code, and optional data.
 */
package com.e_i.presse.core.repository

import kotlin.jvm.JvmField

open class ResourceError<out T> @JvmOverloads constructor(
        @JvmField val message: String,
        @JvmField val returnCode: Int = ErrorCode.ERROR_CODE,
        override val data: T? = null
) : ResourceBase<T>() {

    override val isError = true
}
