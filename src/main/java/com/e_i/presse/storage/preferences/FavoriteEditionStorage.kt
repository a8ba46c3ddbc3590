/*
 * Persists a single Edition under the key "edition_favorite" as Gson JSON. When nothing is stored
 * or the JSON cannot be read, the handlers return null, meaning no favourite is set.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.newspaper.Edition
import com.e_i.presse.core.storage.StorageBase

/**
 * Speichert die aktuelle Lieblingsausgabe
 */
class FavoriteEditionStorage(preferences: Preferences, appExecutors: AppExecutors) : StorageBase<Edition>(preferences, appExecutors) {
    /**
     * Each storage class needs its own key so that their entries do not overwrite each other.
     */
    override fun getStorageKey(): String {
        return "edition_favorite"
    }

    override fun handleEmptyStorage(): Edition? {
        return null
    }

    override fun handleDeserializationError(error: Exception?): Edition? {
        return null
    }

    /**
     * Gson is given the Edition class directly, because a single object needs no generic type
     * token.
     */
    override fun serializeData(data: Edition): String {
        return StorageUtils.getGenericGson().toJson(data, Edition::class.java)
    }

    override fun deserializeData(dataString: String?): Edition {
        return StorageUtils.getGenericGson().fromJson(dataString, Edition::class.java)
    }
}
