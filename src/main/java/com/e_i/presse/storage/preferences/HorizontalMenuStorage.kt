/*
 * Persists the horizontal menu entries under the key "horizontal_menu", using StorageUtils' menu
 * Gson with a parameterized List of MenuBase type. A missing or unreadable entry yields an empty
 * list.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.menu.MenuBase
import com.e_i.presse.core.storage.StorageBase
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class HorizontalMenuStorage(preferences: Preferences, appExecutors: AppExecutors) : StorageBase<List<MenuBase>>(preferences, appExecutors) {

    companion object {
        private val MENU_TYPE: Type = TypeToken.getParameterized(List::class.java, MenuBase::class.java).type
    }

    override fun getStorageKey(): String {
        return "horizontal_menu"
    }

    /**
     * A mutable list is returned, although the declared type is the read-only List.
     */
    override fun handleEmptyStorage(): List<MenuBase> {
        return mutableListOf()
    }

    override fun handleDeserializationError(error: Exception?): List<MenuBase> {
        return mutableListOf()
    }

    /**
     * Writing and reading both use the menu Gson, so stored menus are parsed with the same
     * settings that wrote them.
     */
    override fun serializeData(data: List<MenuBase>): String {
        return StorageUtils.getMenuGson().toJson(data, MENU_TYPE)
    }

    override fun deserializeData(dataString: String?): List<MenuBase> {
        return StorageUtils.getMenuGson().fromJson(dataString, MENU_TYPE)
    }

}
