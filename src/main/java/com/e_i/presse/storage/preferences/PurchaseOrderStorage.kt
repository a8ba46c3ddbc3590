/*
 * Writes a single PurchaseOrder as JSON under purchase_order with the shared generic Gson, passing
 * the class directly since the type has no generic arguments. Both fallback hooks return null, so
 * a missing or unreadable order reaches callers as no order at all.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.PurchaseOrder
import com.e_i.presse.core.storage.StorageBase

class PurchaseOrderStorage(preferences: Preferences,
                           appExecutors: AppExecutors) : StorageBase<PurchaseOrder>(preferences, appExecutors) {


    override fun serializeData(data: PurchaseOrder): String {
        return StorageUtils.getGenericGson().toJson(data, PurchaseOrder::class.java)
    }

    override fun deserializeData(dataString: String?): PurchaseOrder {
        return StorageUtils.getGenericGson().fromJson(dataString, PurchaseOrder::class.java)
    }

    override fun getStorageKey(): String {
        return "purchase_order"
    }

    override fun handleDeserializationError(error: Exception?): PurchaseOrder? {
        return null
    }

    override fun handleEmptyStorage(): PurchaseOrder? {
        return null
    }

}
