/*
 * Successful, final resource state whose data may still be null.
 */
package com.e_i.presse.core.repository

class ResourceSuccess<out T> @JvmOverloads constructor(override val data: T? = null): ResourceBase<T>() {
    override val isSuccess = true
}
