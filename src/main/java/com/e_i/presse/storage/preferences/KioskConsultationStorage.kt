/*
 * Stores a single Date as JSON text under the key kiosk_lastconsultation, using the shared generic
 * Gson from StorageUtils for both writing and reading. StorageBase receives these overrides, and
 * both the error hook and the empty hook give null, so callers must cope with a missing date.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.core.storage.StorageBase
import java.util.Date

class KioskConsultationStorage(preferences: Preferences,
                               appExecutors: AppExecutors) : StorageBase<Date>(preferences, appExecutors) {


    override fun serializeData(data: Date): String {
        return StorageUtils.getGenericGson().toJson(data, Date::class.java)
    }

    override fun deserializeData(dataString: String?): Date {
        return StorageUtils.getGenericGson().fromJson(dataString, Date::class.java)
    }

    override fun getStorageKey(): String {
        return "kiosk_lastconsultation"
    }

    override fun handleDeserializationError(error: Exception?): Date? {
        return null
    }

    override fun handleEmptyStorage(): Date? {
        return null
    }
}
