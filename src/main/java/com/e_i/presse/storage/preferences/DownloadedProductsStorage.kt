/*
 * Keeps the list of downloaded products under the key "editions", using StorageUtils'
 * downloaded-product Gson. The add and remove methods each run on the disk IO executor and return
 * before any work is done. Each one reads the stored text with loadData and parses it into a list;
 * an absent or unparseable value becomes a fresh empty list. It then changes that list and writes
 * it back with saveToStorage. Entries are matched through equals on DownloadedProductBase.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase
import com.e_i.presse.core.AppExecutors
import com.e_i.presse.core.Preferences
import com.e_i.presse.core.storage.StorageBase
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class DownloadedProductsStorage(preferences: Preferences, appExecutors: AppExecutors) : StorageBase<MutableList<DownloadedProductBase>>(preferences, appExecutors) {

    companion object {
        private val DOWNLOADED_PRODUCTS_TYPE: Type = TypeToken.getParameterized(List::class.java, DownloadedProductBase::class.java).type
    }

    fun addDownloadedProduct(downloadedProductBase: DownloadedProductBase) {
        addDownloadedProduct(listOf(downloadedProductBase))
    }

    fun removeDownloadedProducts(productsToBeRemoved: List<DownloadedProductBase>?) {
        productsToBeRemoved?.let {
            if (it.isNotEmpty()) {
                appExecutors.diskIO.execute {
                    // Set once any listed product is found and removed, so storage is only written
                    // when the list really changed.
                    var alreadyContained = false
                    val storageValue = loadData()
                    // A stored value that cannot be parsed is treated as empty. The next save then
                    // overwrites it, so the old contents are lost.
                    val entries = if (storageValue.isNullOrEmpty()) {
                        mutableListOf()
                    } else try {
                        deserializeData(storageValue)
                    } catch (e: Exception) {
                        mutableListOf()
                    }
                    for (toBeRemoved in it) {
                        // remove drops only the first equal entry. If the stored list holds a
                        // product twice, one copy stays.
                        if (entries.contains(toBeRemoved)) {
                            entries.remove(toBeRemoved)
                            alreadyContained = true
                        }
                    }
                    if (alreadyContained) {
                        saveToStorage(entries)
                    }
                }
            }
        }
    }

    fun addDownloadedProduct(productsToBeAdded: List<DownloadedProductBase>) {
        if (productsToBeAdded.isNotEmpty()) {
            appExecutors.diskIO.execute {
                val storageValue = loadData()
                val entries = if (storageValue.isNullOrEmpty()) {
                    mutableListOf()
                } else try {
                    deserializeData(storageValue)
                } catch (e: Exception) {
                    mutableListOf()
                }
                for (toBeAdded in productsToBeAdded) {
                    // An equal entry is replaced in place and keeps its position; otherwise the
                    // product is appended. For example, stored [A, B] plus an added B' equal to B
                    // and a new C gives [A, B', C].
                    val index = entries.indexOf(toBeAdded)
                    if (index != -1) {
                        entries[index] = toBeAdded
                    } else {
                        entries.add(toBeAdded)
                    }
                }
                // Written back even when every product only replaced an equal entry.
                saveToStorage(entries)
            }
        }

    }

    override fun getStorageKey(): String {
        return "editions"
    }

    override fun handleEmptyStorage(): MutableList<DownloadedProductBase> {
        return mutableListOf()
    }

    override fun handleDeserializationError(error: Exception?): MutableList<DownloadedProductBase> {
        return mutableListOf()
    }

    override fun serializeData(data: MutableList<DownloadedProductBase>): String {
        return StorageUtils.getDownloadedProductGson().toJson(data, DOWNLOADED_PRODUCTS_TYPE)
    }

    /**
     * Callers in this class only pass non-empty strings here.
     */
    override fun deserializeData(dataString: String?): MutableList<DownloadedProductBase> {
        return StorageUtils.getDownloadedProductGson().fromJson(dataString, DOWNLOADED_PRODUCTS_TYPE)
    }
}
