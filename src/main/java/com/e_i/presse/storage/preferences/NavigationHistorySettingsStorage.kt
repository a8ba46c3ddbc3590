/*
 * Keeps one HistorySettings object as JSON under history_settings, using a Gson dedicated to
 * history settings and a Type built once in the companion. When reading fails or nothing is
 * stored, the hooks build a fresh HistorySettings from true and Duration.LONG, so callers receive
 * a usable settings value instead of null.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.editorial.history.HistorySettings
import com.e_i.presse.core.storage.StorageBase
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class NavigationHistorySettingsStorage(preferences: Preferences,
                                       appExecutors: AppExecutors) : StorageBase<HistorySettings>(preferences, appExecutors) {

    override fun serializeData(data: HistorySettings): String {
        return StorageUtils.getHistorySettingsGson().toJson(data, HISTORY_SETTINGS_TYPE)
    }

    override fun deserializeData(dataString: String?): HistorySettings {
        return StorageUtils.getHistorySettingsGson().fromJson(dataString, HISTORY_SETTINGS_TYPE)
    }

    override fun getStorageKey(): String {
        return "history_settings"
    }

    override fun handleDeserializationError(error: Exception?): HistorySettings {
        // The error hook and the empty hook pass the same arguments, so a corrupt entry and an
        // absent one look identical to callers.
        return HistorySettings(true, HistorySettings.Duration.LONG)
    }

    override fun handleEmptyStorage(): HistorySettings {
        return HistorySettings(true, HistorySettings.Duration.LONG)
    }

    companion object {

        // set the gson cache value
        private val HISTORY_SETTINGS_TYPE: Type = TypeToken.getParameterized(HistorySettings::class.java).type
    }
}
