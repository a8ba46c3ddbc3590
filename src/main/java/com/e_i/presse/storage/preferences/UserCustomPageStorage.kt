/*
 * Keeps a user-built ScreenLayout in preferences as JSON under a fixed key, using the
 * page-template Gson for both writing and reading.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout
import com.e_i.presse.core.storage.StorageBase

class UserCustomPageStorage(
    preferences: Preferences,
    appExecutors: AppExecutors
) : StorageBase<ScreenLayout>(preferences, appExecutors) {

    override fun getStorageKey(): String {
        return "user_custom_page"
    }

    override fun serializeData(data: ScreenLayout): String {
        // Both directions use the page-template Gson instead of the generic one, so a layout is
        // read back with the same configuration it was written with.
        val gsonBuilder = StorageUtils.getPageTemplateGson()
        return gsonBuilder.toJson(data, ScreenLayout::class.java)
    }

    override fun deserializeData(dataString: String?): ScreenLayout {
        val gsonBuilder = StorageUtils.getPageTemplateGson()
        return gsonBuilder.fromJson(dataString, ScreenLayout::class.java)
    }

    /**
     * Unreadable and absent entries both give null, so callers must handle having no custom
     * layout.
     */
    override fun handleDeserializationError(error: Exception?): ScreenLayout? {
        return null
    }

    override fun handleEmptyStorage(): ScreenLayout? {
        return null
    }


}
