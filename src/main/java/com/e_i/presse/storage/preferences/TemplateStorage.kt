/*
 * Keeps the content template list as JSON under the content_template key, using the plain shared
 * Gson with no custom adapters. Both fallbacks return null, so a missing entry and a corrupt entry
 * look the same to callers.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.editorial.html.TemplateList
import com.e_i.presse.core.storage.StorageBase
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class TemplateStorage(preferences: Preferences, appExecutors: AppExecutors) : StorageBase<TemplateList>(preferences, appExecutors) {

    companion object {
        /**
         * For the non-generic TemplateList this token resolves to the class itself, so both
         * directions pass the same declared type.
         */
        private val TEMPLATE_TYPE: Type = TypeToken.get(TemplateList::class.java).type
    }

    override fun getStorageKey(): String = StorageUtils.TEMPLATE_STORAGE_KEY
    override fun serializeData(data: TemplateList): String = StorageUtils.getGenericGson().toJson(data, TEMPLATE_TYPE)
    override fun deserializeData(dataString: String?): TemplateList = StorageUtils.getGenericGson().fromJson(dataString, TEMPLATE_TYPE)
    override fun handleDeserializationError(error: Exception?): TemplateList? = null
    override fun handleEmptyStorage(): TemplateList? = null
}
