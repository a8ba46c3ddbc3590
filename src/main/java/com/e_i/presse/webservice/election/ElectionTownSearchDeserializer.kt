/*
 * Turns one town object from the subscription search JSON into an ElectionTown;
 * ElectionTownSearchParser registers it, so Gson calls it once per town in the response list. The
 * town's name and postal code are read first. Each entry of the subscriptions array then becomes
 * an ElectionSubTown. The town is built only at the end, once its name is known.
 */
package com.e_i.presse.webservice.election

import com.e_i.presse.businessmodel.ElectionSubTown
import com.e_i.presse.businessmodel.ElectionTown
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class ElectionTownSearchDeserializer: JsonDeserializer<ElectionTown> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): ElectionTown? {
        // Null, JSON null or non-object input returns null instead of throwing, so one malformed
        // town does not abort the whole parse.
        if (context == null || json == null || json.isJsonNull || !json.isJsonObject) return null

        val jsonObject = json.asJsonObject

        val name = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, NAME_KEY)) jsonObject.get(NAME_KEY).asString else null
        // The postal code is optional: a missing value passes null into ElectionTown instead of
        // dropping the town.
        val postalCode = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, POSTAL_CODE_KEY)) jsonObject.get(POSTAL_CODE_KEY).asString else null
        val subscriptions = arrayListOf<ElectionSubTown>()
        
        if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, SUBSCRIPTIONS_KEY)) {
            val subscriptionArray = jsonObject.get(SUBSCRIPTIONS_KEY).asJsonArray
            if (subscriptionArray != null && !subscriptionArray.isJsonNull && subscriptionArray.isJsonArray) {
                subscriptionArray.forEach {
                    val subscriptionObject = it.asJsonObject
                    if (subscriptionObject != null && !subscriptionObject.isJsonNull && subscriptionObject.isJsonObject) {
                        val key = if (ParserUtils.checkPresenceAndNotNullValue(subscriptionObject, KEY_KEY)) subscriptionObject.get(KEY_KEY).asString else null
                        val subscriptionName = if (ParserUtils.checkPresenceAndNotNullValue(subscriptionObject, NAME_KEY)) subscriptionObject.get(NAME_KEY).asString else null
                        // Targets default to an empty list when the key is absent, so a sub-town
                        // never carries a null target list.
                        val targets = if (ParserUtils.checkPresenceAndNotNullValue(subscriptionObject, TARGET_KEY)) ParserUtils.deserializeList(context, subscriptionObject.get(TARGET_KEY), String::class.java) else arrayListOf()
                        
                        // Entries lacking a key or a name are skipped silently, and the rest keep
                        // their array order. For example, [{key:k,name:n},{name:x}] gives one
                        // sub-town (k, n, []).
                        if (key != null && subscriptionName != null) {
                            subscriptions.add(ElectionSubTown(key, subscriptionName, targets))
                        }
                    }
                }
            }
        }

        // A missing name discards the whole town, including any sub-towns already collected.
        return if (name != null) ElectionTown(name, postalCode, subscriptions) else null
    }

    companion object {
        private const val NAME_KEY = "name"
        private const val POSTAL_CODE_KEY = "postalCode"
        private const val SUBSCRIPTIONS_KEY = "subscriptions"
        private const val KEY_KEY = "key"
        private const val TARGET_KEY = "target"
    }
}
