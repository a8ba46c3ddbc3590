/*
 * Looks up enum constants by exact, case-sensitive name, yielding null or false instead of
 * throwing on no match.
 */
@file:JvmName("EnumUtilsKt")

package com.ei.utils

internal inline fun <reified T : Enum<T>> enumContains(name: String): Boolean {
    return enumValueOfOrNull<T>(name) != null
}

inline fun <reified T : Enum<T>> enumValueOfOrNull(name: String): T? {
    return enumValues<T>().firstOrNull { value ->
        value.name == name
    }
}
