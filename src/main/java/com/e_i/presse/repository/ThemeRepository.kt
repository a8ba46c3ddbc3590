/*
 * Exposes the stored theme both as observable LiveData and as a direct read, and writes changes
 * back through the same ThemeStorage.
 */
package com.e_i.presse.repository

import androidx.lifecycle.LiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.core.repository.RepositoryBase
import com.e_i.presse.storage.preferences.ThemeStorage

class ThemeRepository(appExecutors: AppExecutors, private val themeStorage: ThemeStorage) : RepositoryBase(appExecutors) {

    val theme: LiveData<Int> = themeStorage.loadFromStorage()

    /**
     * Has no backing field, so each access reads storage again.
     */
    val themeValue: Int?
        get() = themeStorage.loadFromStorageSynchronized()

    fun setTheme(theme: Int) {
        themeStorage.saveToStorage(theme)
    }

}
