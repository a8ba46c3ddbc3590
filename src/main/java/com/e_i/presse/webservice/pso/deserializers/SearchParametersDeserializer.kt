/*
 * Reads search parameters from a JSON object into a SearchParameters, and each field is optional
 * on its own. Unlike the other deserializers here, this one never returns null. A null or
 * non-object input gives a default-constructed SearchParameters, and each missing field falls back
 * to false or null. The eight values go to the constructor by position, so their order must match
 * its parameter order.
 */
package com.e_i.presse.webservice.pso.deserializers

import com.e_i.presse.businessmodel.pso.`object`.SearchParameters
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class SearchParametersDeserializer : JsonDeserializer<SearchParameters> {
    override fun deserialize(json: JsonElement?,
                             typeOfT: Type,
                             context: JsonDeserializationContext): SearchParameters {
        if (json == null || json.isJsonNull || !json.isJsonObject)
            return SearchParameters()

        val jsonObject = json.asJsonObject
        // extended is false both when it is absent and when it is sent as false, so the two cases
        // cannot be told apart afterwards.
        val extended = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, EXTENDED_KEY)) jsonObject.get(EXTENDED_KEY).asBoolean else false
        val category = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, CATEGORY_KEY)) jsonObject.get(CATEGORY_KEY).asString else null
        val localisationKey = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, LOCATION_KEY_KEY)) jsonObject.get(LOCATION_KEY_KEY).asString else null
        val localisationLabel = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, LOCATION_LABEL_KEY)) jsonObject.get(LOCATION_LABEL_KEY).asString else null
        // Dates arrive as strings and are converted by ParserUtils.parseDate. Its result is passed
        // on unchanged.
        val startDate = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, START_DATE_KEY)) ParserUtils.parseDate(jsonObject.get(START_DATE_KEY).asString) else null
        val endDate = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, END_DATE_KEY)) ParserUtils.parseDate(jsonObject.get(END_DATE_KEY).asString) else null
        val text = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TEXT_KEY)) jsonObject.get(TEXT_KEY).asString else null
        // pageSize stays null when it is absent, rather than 0. By contrast,
        // PsoResultsDeserializer defaults nbItems to 0.
        val pageSize = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, PAGE_SIZE_KEY)) jsonObject.get(PAGE_SIZE_KEY).asInt else null

        return SearchParameters(extended, category, localisationKey, localisationLabel, startDate, endDate, text, pageSize)
    }

    companion object {
        private const val EXTENDED_KEY = "extended"
        private const val CATEGORY_KEY = "category"
        private const val LOCATION_KEY_KEY = "localisationKey"
        private const val LOCATION_LABEL_KEY = "localisationLabel"
        private const val START_DATE_KEY = "startDate"
        private const val END_DATE_KEY = "endDate"
        private const val TEXT_KEY = "text"
        private const val PAGE_SIZE_KEY = "pageSize"
    }
}
