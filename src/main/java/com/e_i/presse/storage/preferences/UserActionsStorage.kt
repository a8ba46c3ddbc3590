/*
 * Persists the user interaction record as JSON through the plain shared Gson. When the entry is
 * missing or cannot be parsed, these hooks return a freshly constructed default UserActions
 * instead of null, so callers get an object either way.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.UserActions
import com.e_i.presse.core.storage.StorageBase
import com.google.gson.reflect.TypeToken

class UserActionsStorage(preferences: Preferences, appExecutors: AppExecutors) : StorageBase<UserActions>(preferences, appExecutors) {

    override fun getStorageKey(): String = StorageUtils.USER_INTERACTION_STORAGE_KEY
    override fun serializeData(data: UserActions): String = StorageUtils.getGenericGson().toJson(data, USER_ACTION_TYPE)
    override fun deserializeData(dataString: String?): UserActions = StorageUtils.getGenericGson().fromJson(dataString, USER_ACTION_TYPE)
    override fun handleDeserializationError(error: Exception?): UserActions = UserActions()
    override fun handleEmptyStorage(): UserActions = UserActions()

    companion object {
        // Called with no type arguments, this resolves to the plain UserActions class.
        private val USER_ACTION_TYPE = TypeToken.getParameterized(UserActions::class.java).type
    }
}
