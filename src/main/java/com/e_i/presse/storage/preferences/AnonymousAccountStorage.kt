/*
 * Persists one boolean flag under the key "anonymous_account" as Gson JSON text. Both a missing
 * entry and an unreadable entry read as false, so the flag is only true after true has been
 * explicitly saved.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.core.AppExecutors
import com.e_i.presse.core.Preferences
import com.e_i.presse.core.storage.StorageBase

class AnonymousAccountStorage(preferences: Preferences, appExecutors: AppExecutors) : StorageBase<Boolean>(preferences, appExecutors) {
    override fun getStorageKey(): String {
        return "anonymous_account"
    }

    override fun handleEmptyStorage(): Boolean {
        return false
    }

    override fun handleDeserializationError(error: Exception?): Boolean {
        return false
    }

    override fun serializeData(data: Boolean): String {
        return StorageUtils.getGenericGson().toJson(data, Boolean::class.java)
    }

    /**
     * The return type is nullable because Gson returns null when given null input.
     */
    override fun deserializeData(dataString: String?): Boolean? {
        return StorageUtils.getGenericGson().fromJson(dataString, Boolean::class.java)
    }
}
