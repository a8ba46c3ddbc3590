/*
 * Keeps a single string under the key "application_version". The value is stored as it is, without
 * JSON. A missing entry, an unreadable entry and a null input all read as an empty string.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.core.AppExecutors
import com.e_i.presse.core.Preferences
import com.e_i.presse.core.storage.StorageBase

class ApplicationVersionStorage(preferences: Preferences, appExecutors: AppExecutors) : StorageBase<String>(preferences, appExecutors) {

    override fun getStorageKey(): String {
        return "application_version"
    }

    override fun handleEmptyStorage(): String {
        return ""
    }

    override fun handleDeserializationError(error: Exception?): String {
        return ""
    }

    override fun serializeData(data: String): String {
        return data
    }

    /**
     * A null stored value becomes an empty string here, matching what the two handlers return.
     */
    override fun deserializeData(dataString: String?): String {
        return dataString ?: ""
    }
}
