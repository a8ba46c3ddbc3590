/*
 * Saves a flag as the JSON text true or false under opt_out, with an Any override that casts to
 * Boolean and forwards to the typed overload below.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.core.storage.StorageBase

class RGPDOptOutStorage(preferences: Preferences,
                        appExecutors: AppExecutors) : StorageBase<Any>(preferences, appExecutors) {

    override fun serializeData(data: Any): String {
        return serializeData(data as Boolean)
    }

    override fun deserializeData(dataString: String?): Boolean {
        return StorageUtils.getGenericGson().fromJson(dataString, Boolean::class.java)
    }

    override fun getStorageKey(): String {
        return "opt_out"
    }

    /**
     * Both hooks give false rather than null, so an unreadable or absent entry reads the same as a
     * stored false.
     */
    override fun handleDeserializationError(error: Exception?): Boolean {
        return false
    }

    override fun handleEmptyStorage(): Boolean {
        return false
    }

    fun serializeData(data: Boolean): String {
        // In Kotlin Boolean::class.java is the primitive boolean class, and Gson writes a true
        // argument as the text true.
        return StorageUtils.getGenericGson().toJson(data, Boolean::class.java)
    }
}
