/*
 * Searches linearly and returns the first position whose item equals the value, or null.
 */
package com.ei.extensions

import android.widget.Adapter

fun Adapter.indexOf(value: Any?): Int? {
    for (i in 0 until count) {
        if (getItem(i) == value) {
            return i
        }
    }
    return null
}
