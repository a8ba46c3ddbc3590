/*
 * Saves a single Date as JSON under the timeline key through the default Gson. That Gson has no
 * Date adapter, unlike the downloaded-product Gson, which uses DateSerializer. Missing or
 * unreadable entries come back as null.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.core.storage.StorageBase
import java.util.Date

class TimelineStorage(preferences: Preferences, appExecutors: AppExecutors) : StorageBase<Date>(preferences, appExecutors) {
    override fun getStorageKey(): String = StorageUtils.TIMELINE_STORAGE_KEY
    override fun serializeData(data: Date): String = StorageUtils.getGenericGson().toJson(data, Date::class.java)
    override fun deserializeData(dataString: String?): Date = StorageUtils.getGenericGson().fromJson(dataString, Date::class.java)

    override fun handleEmptyStorage(): Date? {
        return null
    }

    override fun handleDeserializationError(error: Exception?): Date? {
        return null
    }
}
