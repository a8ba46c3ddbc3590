/*
 * Stores the list of categories under the key "pso_categories" by filling in the StorageBase hooks
 * with Gson conversion from StorageUtils. Reading and writing are left to StorageBase. When
 * nothing is stored, or the stored text cannot be parsed, the hooks return an empty list instead
 * of null.
 */
package com.e_i.presse.storage

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.pso.`object`.Category
import com.e_i.presse.core.storage.StorageBase
import com.e_i.presse.storage.preferences.StorageUtils
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class PsoCategoryStorage(preferences: Preferences, appExecutors: AppExecutors) : StorageBase<List<Category>>(preferences, appExecutors) {
    /**
     * Built with TypeToken.getParameterized so that Gson keeps Category as the element type
     * despite type erasure. Without it, the list elements would come back as generic maps.
     */
    private val TYPE: Type = TypeToken.getParameterized(List::class.java, Category::class.java).type

    override fun getStorageKey(): String {
        return "pso_categories"
    }

    override fun serializeData(data: List<Category>): String {
        return StorageUtils.getGenericGson().toJson(data, TYPE)
    }

    override fun deserializeData(dataString: String?): List<Category>? {
        return StorageUtils.getGenericGson().fromJson(dataString, TYPE)
    }

    /**
     * A missing entry reads as an empty list, so callers can iterate over the result directly.
     */
    override fun handleEmptyStorage(): List<Category>? {
        return emptyList()
    }

    override fun handleDeserializationError(error: Exception?): List<Category>? {
        return emptyList()
    }
}
