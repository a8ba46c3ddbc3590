/*
 * Adds the receiver, as milliseconds, to the current epoch time; 5000 gives five seconds ahead.
 */
@file:JvmName("LongExtensionsKt")

package com.ei.extensions

fun Long.afterCurrentTime(): Long {
    return System.currentTimeMillis() + this
}
