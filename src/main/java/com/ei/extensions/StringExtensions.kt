/*
 * Converts strings to accent-free ASCII, to hex, or to Int without throwing.
 */
package com.ei.extensions

import java.text.Normalizer

/**
 * NFD splits accents from letters, so "Café-Bar" becomes "CafeBar" once non-ASCII characters and
 * anything except word characters, dots and spaces are removed.
 */
fun String.normalize(): String {
    return try {
        Normalizer.normalize(
            this,
            Normalizer.Form.NFD
        ).replace("[^\\p{ASCII}]".toRegex(), "")
            .replace("[^\\w. ]".toRegex(), "")
    } catch (e: Exception) {
        this
    }
}

fun String.toHex(): String {
    // Each byte becomes two lowercase digits, so "é" gives "c3a9".
    return this.toByteArray().joinToString("") { java.lang.String.format("%02x", it) }
}

fun String.toSafeIntOrNull(): Int? = try {
    this.toInt()
} catch (e: Exception) {
    null
}
