/*
 * Stores a plain String under purcharse_scenario with no JSON step: the value is written as given
 * and read back unchanged, and the empty string is the result for a null stored string and for
 * both hooks.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.core.storage.StorageBase

class PurchaseScenarioStorage(preferences: Preferences,
                              appExecutors: AppExecutors) :
    StorageBase<String>(preferences, appExecutors) {
    override fun serializeData(data: String): String {
        return data
    }

    override fun deserializeData(dataString: String?): String {
        return dataString ?: ""
    }

    override fun getStorageKey(): String {
        return "purcharse_scenario"
    }

    override fun handleDeserializationError(error: Exception?): String {
        return ""
    }

    override fun handleEmptyStorage(): String {
        return ""
    }
}
