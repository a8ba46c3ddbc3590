/*
 * Persists a list of ElectionSubscription objects under the key "election_subscription" as Gson
 * JSON. Serialization and parsing both use the parameterized list type built once in the companion
 * object. A missing entry or a parse failure produces a new, empty mutable list, so callers can
 * add to the result directly.
 */
package com.e_i.presse.storage.preferences

import com.e_i.presse.AppExecutors
import com.e_i.presse.Preferences
import com.e_i.presse.businessmodel.ElectionSubscription
import com.e_i.presse.core.storage.StorageBase
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class ElectionSubscriptionStorage(preferences: Preferences, appExecutors: AppExecutors) : StorageBase<MutableList<ElectionSubscription>>(preferences, appExecutors) {

    companion object {
        /**
         * The parameterized type tells Gson the element class, so parsed entries are real
         * ElectionSubscription objects and not maps.
         */
        private val ELECTION_CITY_TYPE: Type = TypeToken.getParameterized(List::class.java, ElectionSubscription::class.java).type
    }

    override fun getStorageKey(): String {
        return "election_subscription"
    }

    override fun handleEmptyStorage(): MutableList<ElectionSubscription> {
        return mutableListOf()
    }

    override fun handleDeserializationError(error: Exception?): MutableList<ElectionSubscription> {
        return mutableListOf()
    }

    override fun serializeData(data: MutableList<ElectionSubscription>): String {
        return StorageUtils.getGenericGson().toJson(data, ELECTION_CITY_TYPE)
    }

    override fun deserializeData(dataString: String?): MutableList<ElectionSubscription> {
        return StorageUtils.getGenericGson().fromJson(dataString, ELECTION_CITY_TYPE)
    }
}
