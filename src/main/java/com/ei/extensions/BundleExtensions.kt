/*
 * Chainable Bundle builders. Each returns the same Bundle through apply, so puts can be strung
 * together.
 */
package com.ei.extensions

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

fun Bundle.withStringExtra(key: String, value: String?) = apply {
    putString(key, value)
}

fun Bundle.withIntegerExtra(key: String, value: Int?) = apply {
    // A null number is skipped, so the key stays absent rather than being stored.
    value?.let { putInt(key, value) }

}

fun Bundle.withFloatExtra(key: String, value: Float?) = apply {
    value?.let { putFloat(key, value) }
}

fun Bundle.withDoubleExtra(key: String, value: Double?) = apply {
    value?.let { putDouble(key, value) }
}

fun Bundle.withBooleanExtra(key: String, value: Boolean) = apply {
    putBoolean(key, value)
}

fun Bundle.withParcelableExtra(key: String, value: Parcelable?) = apply {
    putParcelable(key, value)
}

fun Bundle.withSerializableExtra(key: String, value: Serializable?) = apply {
    putSerializable(key, value)
}

fun Bundle.withCharSequenceExtra(key: String, value: CharSequence?) = apply {
    putCharSequence(key, value)
}

/**
 * With a null key, the given bundle's entries are merged into this one. A null value adds nothing.
 */
fun Bundle.withBundle(key: String? = null, value: Bundle?) = apply {
    value?.let { extras ->
        key?.let { putBundle(it, extras) } ?: putAll(extras)
    }
}

fun Bundle.withByteArray(key: String? = null, value: ByteArray?) = apply {
    putByteArray(key, value)
}
