/*
 * State of a resource before any load has started; isFinal is false for it.
 */
package com.e_i.presse.core.repository

class ResourceInitial<out T>: ResourceBase<T>() {
    override val isInitial = true
}
