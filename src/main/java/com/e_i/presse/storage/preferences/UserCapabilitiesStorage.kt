/*
 * Persists a UserCapabilities object as JSON under a fixed preferences key. It supplies
 * StorageBase with the key, the Gson conversion in both directions and the values returned on
 * failure.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.UserCapabilities
import com.e_i.presse.core.storage.StorageBase
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class UserCapabilitiesStorage(
    preferences: Preferences,
    appExecutors: AppExecutors
) : StorageBase<UserCapabilities>(preferences, appExecutors) {

    companion object {
        /**
         * Resolved once and shared by serializeData and deserializeData, so writing and reading
         * both target the same class.
         */
        private val USER_CAPABILITIES_TYPE: Type = TypeToken.get(UserCapabilities::class.java).type
    }

    override fun getStorageKey(): String {
        return "user_capabilities"
    }

    override fun serializeData(data: UserCapabilities): String {
        return StorageUtils.getGenericGson().toJson(data, USER_CAPABILITIES_TYPE)
    }


    override fun deserializeData(dataString: String?): UserCapabilities {
        return StorageUtils.getGenericGson().fromJson(dataString, USER_CAPABILITIES_TYPE)
    }

    /**
     * Null here and in handleEmptyStorage means a broken or missing entry yields no capabilities
     * object at all, not a default one.
     */
    override fun handleDeserializationError(error: Exception?): UserCapabilities? {
        return null
    }

    override fun handleEmptyStorage(): UserCapabilities? {
        return null
    }

}
