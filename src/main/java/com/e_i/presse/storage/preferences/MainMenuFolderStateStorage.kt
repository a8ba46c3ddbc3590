/*
 * Persists a map of String keys to Boolean flags as JSON under main_menu_folder_state, using the
 * shared generic Gson with one generic Type cached in the companion. Both fallback hooks return a
 * new empty HashMap rather than null, so these hooks never hand back a missing map.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.core.storage.StorageBase
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class MainMenuFolderStateStorage(preferences: Preferences,
                                 appExecutors: AppExecutors) : StorageBase<HashMap<String, Boolean>>(preferences, appExecutors) {

    override fun deserializeData(dataString: String?): HashMap<String, Boolean> {
        return StorageUtils.getGenericGson().fromJson(dataString, TYPE)
    }

    override fun serializeData(data: HashMap<String, Boolean>): String {
        return StorageUtils.getGenericGson().toJson(data, TYPE)
    }

    override fun getStorageKey(): String {
        return "main_menu_folder_state"
    }

    override fun handleDeserializationError(error: Exception?): HashMap<String, Boolean> {
        return HashMap()
    }

    override fun handleEmptyStorage(): HashMap<String, Boolean> {
        return HashMap()
    }

    companion object {

        // set the gson cache value
        private val TYPE: Type = object : TypeToken<HashMap<String, Boolean>>() {}.type
    }
}
