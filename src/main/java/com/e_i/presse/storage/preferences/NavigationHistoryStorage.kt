/*
 * Persists a list of ContentHistory entries as JSON under navigation_history with the shared
 * generic Gson and a parameterized List Type built once. Empty lists stand in for unreadable or
 * absent data, so these hooks never return null.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.editorial.history.ContentHistory
import com.e_i.presse.core.storage.StorageBase
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class NavigationHistoryStorage(preferences: Preferences,
                               appExecutors: AppExecutors) : StorageBase<@JvmSuppressWildcards List<ContentHistory>>(preferences, appExecutors) {

    override fun serializeData(data: List<ContentHistory>): String {
        return StorageUtils.getGenericGson().toJson(data, NAVIGATION_HISTORY_TYPE)
    }

    override fun deserializeData(dataString: String?): List<ContentHistory> {
        return StorageUtils.getGenericGson().fromJson(dataString, NAVIGATION_HISTORY_TYPE)
    }

    override fun getStorageKey(): String {
        return "navigation_history"
    }

    override fun handleDeserializationError(error: Exception?): List<ContentHistory> {
        return ArrayList()
    }

    override fun handleEmptyStorage(): List<ContentHistory> {
        return ArrayList()
    }

    companion object {

        // set the gson cache value
        private val NAVIGATION_HISTORY_TYPE: Type = TypeToken.getParameterized(List::class.java, ContentHistory::class.java).type
    }
}
