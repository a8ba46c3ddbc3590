/*
 * Persists the list of front page layouts under the key "front_pages". Conversion uses the
 * page-template Gson from StorageUtils, not the generic one, for both writing and reading, so the
 * two stay consistent. A missing or unparseable entry yields a new empty mutable list.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout
import com.e_i.presse.core.storage.StorageBase
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class FrontPagesStorage(preferences: Preferences, appExecutors: AppExecutors) : StorageBase<MutableList<FrontPageLayout>>(preferences, appExecutors) {

    companion object {
        /**
         * The parameterized list type keeps FrontPageLayout as the element class when Gson parses
         * the stored text.
         */
        private val FRONT_PAGES_TYPE: Type = TypeToken.getParameterized(List::class.java, FrontPageLayout::class.java).type
    }

    override fun getStorageKey(): String {
        return "front_pages"
    }

    override fun handleEmptyStorage(): MutableList<FrontPageLayout> {
        return mutableListOf()
    }

    override fun handleDeserializationError(error: Exception?): MutableList<FrontPageLayout> {
        return mutableListOf()
    }


    override fun serializeData(data: MutableList<FrontPageLayout>): String {
        return StorageUtils.getPageTemplateGson().toJson(data, FRONT_PAGES_TYPE)
    }


    /**
     * The same page-template Gson as in serializeData must be used, or stored layouts may not read
     * back the same way.
     */
    override fun deserializeData(dataString: String?): MutableList<FrontPageLayout> {
        return StorageUtils.getPageTemplateGson().fromJson(dataString, FRONT_PAGES_TYPE)
    }

}
