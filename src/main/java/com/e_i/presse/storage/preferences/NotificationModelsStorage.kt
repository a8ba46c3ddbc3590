/*
 * Keeps a list of NotificationModel entries as JSON under notification_models, serialized and
 * parsed by the shared generic Gson with a parameterized Type cached in the companion. A failed
 * parse or an empty slot both produce a new empty ArrayList.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.NotificationModel
import com.e_i.presse.core.storage.StorageBase
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class NotificationModelsStorage(preferences: Preferences,
                                appExecutors: AppExecutors) : StorageBase<@JvmSuppressWildcards List<NotificationModel>>(preferences, appExecutors) {


    override fun serializeData(data: List<NotificationModel>): String {
        return StorageUtils.getGenericGson().toJson(data, NOTIFICATION_MODELS_TYPE)
    }

    override fun deserializeData(dataString: String?): List<NotificationModel> {
        return StorageUtils.getGenericGson().fromJson(dataString, NOTIFICATION_MODELS_TYPE)
    }

    override fun getStorageKey(): String {
        return "notification_models"
    }

    override fun handleDeserializationError(error: Exception?): List<NotificationModel> {
        return ArrayList()
    }

    override fun handleEmptyStorage(): List<NotificationModel> {
        return ArrayList()
    }

    companion object {

        // set the gson cache value
        private val NOTIFICATION_MODELS_TYPE: Type = TypeToken.getParameterized(List::class.java, NotificationModel::class.java).type
    }
}
