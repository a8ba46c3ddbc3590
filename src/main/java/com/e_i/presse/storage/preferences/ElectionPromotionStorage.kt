/*
 * Stores one raw string under the key "election_promotion", without JSON. A missing or unreadable
 * entry gives null from the handlers, but a null passed to deserializeData yields an empty string.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.core.storage.StorageBase

class ElectionPromotionStorage(preferences: Preferences, appExecutors: AppExecutors) :
        StorageBase<String>(preferences, appExecutors) {

    override fun getStorageKey(): String {
        return "election_promotion"
    }

    override fun handleEmptyStorage(): String? {
        return null
    }

    override fun handleDeserializationError(error: Exception?): String? {
        return null
    }

    override fun serializeData(data: String): String {
        return data
    }

    override fun deserializeData(dataString: String?): String {
        return dataString ?: ""
    }
}
