/*
 * Keeps the user's password as a plain string in preferences under a fixed key, reading and
 * writing the raw value without any JSON conversion.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.core.storage.StorageBase
import com.google.gson.reflect.TypeToken

class UserPasswordStorage(
    preferences: Preferences,
    appExecutors: AppExecutors
) : StorageBase<String>(preferences, appExecutors) {

    override fun getStorageKey(): String {
        return "user_password"
    }

    /**
     * Reads the value as a String through Preferences, with an empty string as the default.
     */
    override fun loadData(): String? {
        return preferences.retrieveObject(getStorageKey(), (TypeToken.get(String::class.java)), "")
    }

    /**
     * The text given here is stored as is, since serializeData returns its input unchanged.
     */
    override fun storeData(dataString: String?) {
        preferences.storeObject(getStorageKey(), dataString)
    }

    override fun serializeData(data: String): String {
        return data
    }


    /**
     * A missing string becomes empty, matching handleDeserializationError and handleEmptyStorage,
     * so an empty string means no password.
     */
    override fun deserializeData(dataString: String?): String {
        return dataString ?: ""
    }

    override fun handleDeserializationError(error: Exception?): String {
        return ""
    }

    override fun handleEmptyStorage(): String {
        return ""
    }
}
