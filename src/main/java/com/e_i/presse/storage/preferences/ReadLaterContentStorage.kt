/*
 * Persists the read-later list as JSON under the read_later key, converting in both directions
 * through the dedicated read-later Gson. A failed read and a missing entry both fall back to a new
 * empty ArrayList, so these hooks never return null.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.editorial.content.ReadLaterContent
import com.e_i.presse.core.storage.StorageBase
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class ReadLaterContentStorage(preferences: Preferences, appExecutors: AppExecutors) : StorageBase<@JvmSuppressWildcards List<ReadLaterContent>>(preferences, appExecutors) {

    companion object {
        /**
         * The element type has to be carried in a parameterized type: with a raw list class, Gson
         * would fill the list with generic maps instead of ReadLaterContent objects.
         */
        private val READ_LATER_TYPE: Type = TypeToken.getParameterized(MutableList::class.java, ReadLaterContent::class.java).type
    }

    public override fun getStorageKey(): String = StorageUtils.READ_LATER_STORAGE_KEY

    override fun serializeData(data: List<ReadLaterContent>): String = StorageUtils.getReadLaterContentGson().toJson(data, READ_LATER_TYPE)

    override fun deserializeData(dataString: String?): List<ReadLaterContent> =
            StorageUtils.getReadLaterContentGson().fromJson<List<ReadLaterContent>>(dataString, READ_LATER_TYPE)

    override fun handleDeserializationError(error: Exception?): List<ReadLaterContent> = arrayListOf()

    override fun handleEmptyStorage(): List<ReadLaterContent> = arrayListOf()

}
