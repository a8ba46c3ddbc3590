/*
 * Stores the chosen front-page layout as JSON under its own key, using the page-template Gson so
 * the screen and block registrations there apply. A failed read and an absent value both yield
 * null, so callers cannot tell "no selection" from "unreadable entry".
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout
import com.e_i.presse.core.storage.StorageBase

class SelectedFrontPageStorage(preferences: Preferences, appExecutors: AppExecutors) : StorageBase<FrontPageLayout>(preferences, appExecutors) {
    override fun getStorageKey(): String = StorageUtils.SELECTED_FRONT_PAGE_STORAGE_KEY
    override fun serializeData(data: FrontPageLayout): String = StorageUtils.getPageTemplateGson().toJson(data, FrontPageLayout::class.java)
    override fun deserializeData(dataString: String?): FrontPageLayout = StorageUtils.getPageTemplateGson().fromJson(dataString, FrontPageLayout::class.java)
    override fun handleDeserializationError(error: Exception?): FrontPageLayout? = null
    override fun handleEmptyStorage(): FrontPageLayout? = null
}
