/*
 * Persists a Boolean as JSON under qualification_mode while declaring Any as the base type, so the
 * Any override casts and forwards to the Boolean overload. Both hooks return null, leaving three
 * states: true, false and unset.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.core.storage.StorageBase

class QualificationModeStorage(preferences: Preferences, appExecutors: AppExecutors) :
    StorageBase<Any>(preferences, appExecutors) {

    override fun serializeData(data: Any): String {
        // The Boolean cast selects the typed overload below; any non-Boolean value throws
        // ClassCastException.
        return serializeData(data as Boolean)
    }

    fun serializeData(data: Boolean): String {
        return StorageUtils.getGenericGson().toJson(data, Boolean::class.java)
    }

    override fun deserializeData(dataString: String?): Boolean {
        return StorageUtils.getGenericGson().fromJson(dataString, Boolean::class.java)
    }

    override fun getStorageKey(): String {
        return "qualification_mode"
    }

    override fun handleDeserializationError(error: Exception?): Boolean? {
        return null
    }

    override fun handleEmptyStorage(): Boolean? {
        return null
    }
}
