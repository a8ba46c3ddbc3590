/*
 * Turns a search-results JSON object into PsoResults. The item list, search parameters and ad
 * targeting are parsed through ParserUtils and the Gson context, while the count and title are
 * read directly. Items and a non-empty title are required, or the result is null. Missing optional
 * fields get defaults instead: 0 for the count, an empty SearchParameters and null for targeting.
 */
package com.e_i.presse.webservice.pso.deserializers

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.pso.PsoResults
import com.e_i.presse.businessmodel.pso.`object`.LeisureEventLight
import com.e_i.presse.businessmodel.pso.`object`.SearchParameters
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class PsoResultsDeserializer : JsonDeserializer<PsoResults> {
    override fun deserialize(json: JsonElement?,
                             typeOfT: Type,
                             context: JsonDeserializationContext): PsoResults? {
        if (json == null || json.isJsonNull || !json.isJsonObject)
            return null

        val jsonObject = json.asJsonObject
        val items = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, ITEMS_KEY)) ParserUtils.deserializeList(context, jsonObject.get(ITEMS_KEY), LeisureEventLight::class.java) else null
        // nbItems is taken as sent and is not checked against the size of items. A non-numeric
        // value makes asInt throw.
        val itemNumber = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, ITEM_NUMBER_KEY)) jsonObject.get(ITEM_NUMBER_KEY).asInt else 0
        val title = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TITLE_KEY)) jsonObject.get(TITLE_KEY).asString else null
        // When searchParams is absent, a default-constructed SearchParameters is used. This
        // matches what SearchParametersDeserializer returns for a null input.
        val searchParams = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, SEARCH_PARAMETERS_KEY)) ParserUtils.deserializeObject(context, jsonObject.get(SEARCH_PARAMETERS_KEY), SearchParameters::class.java) else SearchParameters()
        val adTargeting = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, AD_TARGETING_KEY)) ParserUtils.deserializeObject(context, jsonObject.get(AD_TARGETING_KEY), DfpTargeting::class.java) else null

        // An empty items array passes this check, so a result with zero items and a title is
        // accepted.
        return if (items != null &&
                title != null && title.isNotEmpty())
            PsoResults(items, itemNumber, title, searchParams, adTargeting)
        else
            null
    }

    companion object {
        private const val ITEMS_KEY = "items"
        private const val ITEM_NUMBER_KEY = "nbItems"
        private const val TITLE_KEY = "title"
        private const val SEARCH_PARAMETERS_KEY = "searchParams"
        private const val AD_TARGETING_KEY = "adTargeting"
    }
}
