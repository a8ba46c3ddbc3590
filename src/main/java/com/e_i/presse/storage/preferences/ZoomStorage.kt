/*
 * Stores a zoom factor as the plain text of a Float. Reading falls back to 1f whenever no value,
 * or no usable value, is available.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.core.storage.StorageBase

class ZoomStorage(
    preferences: Preferences,
    appExecutors: AppExecutors
) : StorageBase<Any>(preferences, appExecutors) {
    override fun getStorageKey(): String {
        return "user_zoom"
    }

    /**
     * Narrows the return type from Any to Float. A null string gives 1f, while non-numeric text
     * makes toFloat throw NumberFormatException.
     */
    override fun deserializeData(dataString: String?): Float {
        return if (dataString != null) {
            dataString.toFloat()
        } else {
            1f
        }
    }

    override fun handleDeserializationError(error: Exception?): Float {
        return 1f
    }

    override fun handleEmptyStorage(): Float {
        return 1f
    }


    fun serializeData(data: Float): String {
        return data.toString()
    }

    /**
     * Accepts any Number, so the Int 2 becomes 2.0f and is stored as "2.0". Any argument that is
     * not a Number fails the cast with ClassCastException.
     */
    override fun serializeData(data: Any): String {
        return serializeData((data as Number).toFloat())
    }
}
