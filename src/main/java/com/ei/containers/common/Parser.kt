/*
 * Contract for turning a possibly null string into a Container subtype, or null.
 */
package com.ei.containers.common

interface Parser<out T : Container> {
    fun parse(value: String?): T?
}
