package com.e_i.presse.core.repository

/**
 * A generic class that holds a value with its loading status.
 */
abstract class ResourceBase<out T> {

    open val data: T?
        get() = null
    open val isError = false
    open val isNetworkError = false
    open val isNoData = false
    open val isLoading = false
    open val isSuccess = false
    open val isInitial = false

    /**
     * Only loading and initial are non-final; every error kind and success count as final.
     */
    fun isFinal(): Boolean = !(isLoading || isInitial)
    val isFinal: Boolean @JvmName("getIsFinal") get() = isFinal()
}
