/*
 * Builds a PsoDetail from a JSON object. Each nested part is passed to ParserUtils together with
 * the Gson context, so LeisureEvent, Filter and DfpTargeting are parsed by whatever deserializers
 * are registered for them. The item and both filter lists must come back non-null, or the whole
 * detail is null. Ad targeting is optional and is passed on as null when it is missing.
 */
package com.e_i.presse.webservice.pso.deserializers

import com.e_i.presse.businessmodel.DfpTargeting
import com.e_i.presse.businessmodel.pso.PsoDetail
import com.e_i.presse.businessmodel.pso.`object`.Filter
import com.e_i.presse.businessmodel.pso.`object`.LeisureEvent
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class PsoDetailDeserializer : JsonDeserializer<PsoDetail> {
    override fun deserialize(json: JsonElement?,
                             typeOfT: Type,
                             context: JsonDeserializationContext): PsoDetail? {
        if (json == null || json.isJsonNull || !json.isJsonObject)
            return null

        val jsonObject = json.asJsonObject
        // A nested result that comes back null, for example when a registered deserializer rejects
        // the item, makes the whole detail null below.
        val leisureEvent = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, ITEM_KEY)) ParserUtils.deserializeObject(context, jsonObject.get(ITEM_KEY), LeisureEvent::class.java) else null
        val categoryFilters = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, CATEGORY_FILTERS_KEY)) ParserUtils.deserializeList(context, jsonObject.get(CATEGORY_FILTERS_KEY), Filter::class.java) else null
        // The value is read from the JSON name localisationFilters, not locationFilters.
        val locationFilters = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, LOCATION_FILTERS_KEY)) ParserUtils.deserializeList(context, jsonObject.get(LOCATION_FILTERS_KEY), Filter::class.java) else null
        val adTargeting = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, AD_TARGETING_KEY)) ParserUtils.deserializeObject(context, jsonObject.get(AD_TARGETING_KEY), DfpTargeting::class.java) else null

        // An empty filter list still passes this check. Only a null list fails it.
        return if (leisureEvent != null &&
                categoryFilters != null &&
                locationFilters != null)
            PsoDetail(leisureEvent, categoryFilters, locationFilters, adTargeting)
        else
            null
    }

    companion object {
        private const val ITEM_KEY = "item"
        private const val CATEGORY_FILTERS_KEY = "categoryFilters"
        private const val LOCATION_FILTERS_KEY = "localisationFilters"
        private const val AD_TARGETING_KEY = "adTargeting"
    }
}
