/*
 * Stores the user theme as a decimal integer string.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.core.storage.StorageBase

class ThemeStorage(preferences: Preferences, appExecutors: AppExecutors) : StorageBase<Int>(preferences, appExecutors) {
    override fun getStorageKey(): String = StorageUtils.USER_THEME_STORAGE_KEY
    override fun serializeData(data: Int): String = data.toString()
    /**
     * A null string reads as 0, while a non-numeric one throws NumberFormatException: "2" gives 2,
     * but "dark" fails.
     */
    override fun deserializeData(dataString: String?): Int = dataString?.toInt() ?: 0
    /**
     * -1 marks both unreadable and absent values, distinct from the 0 that a null string produces.
     */
    override fun handleDeserializationError(error: Exception?): Int = -1
    override fun handleEmptyStorage(): Int = -1
}
