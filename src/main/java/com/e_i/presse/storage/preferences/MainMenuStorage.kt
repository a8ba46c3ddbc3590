/*
 * Saves and restores a list of MenuBlock under main_menu with the menu-specific Gson rather than
 * the generic one. The base type parameter is Any, so the Any override forwards to the typed List
 * overload, while the other overrides narrow their return to List<MenuBlock>, with empty lists as
 * fallbacks.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.menu.MenuBlock
import com.e_i.presse.core.storage.StorageBase
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class MainMenuStorage(preferences: Preferences,
                      appExecutors: AppExecutors) : StorageBase<Any>(preferences, appExecutors) {

    override fun serializeData(data: Any): String {
        // The cast makes overload resolution pick the List version below instead of this method
        // calling itself; a value that is not a List throws ClassCastException here.
        return serializeData(data as List<MenuBlock>)
    }

    override fun deserializeData(dataString: String?): List<MenuBlock> {
        return StorageUtils.getMenuGson().fromJson(dataString, MENU_TYPE)
    }

    override fun getStorageKey(): String {
        return "main_menu"
    }

    override fun handleDeserializationError(error: Exception?): List<MenuBlock> {
        return ArrayList()
    }

    override fun handleEmptyStorage(): List<MenuBlock> {
        return ArrayList()
    }

    fun serializeData(data: List<MenuBlock>): String {
        return StorageUtils.getMenuGson().toJson(data, MENU_TYPE)
    }

    companion object {

        // set the gson cache value
        private val MENU_TYPE: Type = TypeToken.getParameterized(List::class.java, MenuBlock::class.java).type

    }
}
