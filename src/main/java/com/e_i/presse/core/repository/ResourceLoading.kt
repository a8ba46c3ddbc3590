/*
 * Loading state, optionally holding earlier data; isFinal is false for it.
 */
package com.e_i.presse.core.repository

class ResourceLoading<T> @JvmOverloads constructor(override val data: T? = null): ResourceBase<T>() {
    override val isLoading = true
}
