package com.ei.extensions

import java.math.BigInteger
import java.text.Normalizer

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
    return java.lang.String.format("%x", BigInteger(this.toByteArray()))
}

fun String.toSafeIntOrNull(): Int? = try {
    this.toInt()
} catch (e: Exception) {
    null
}
