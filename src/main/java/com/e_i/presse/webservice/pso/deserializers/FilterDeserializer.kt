/*
 * Builds a Filter from a JSON object holding a label, an optional url and an optional list of
 * child filters. The child list is handed to ParserUtils together with the Gson context, so a
 * nested tree of filters can be read in one pass when this deserializer is registered for Filter.
 * Any input that is not an object gives null.
 */
package com.e_i.presse.webservice.pso.deserializers

import com.e_i.presse.businessmodel.pso.`object`.Filter
import com.e_i.presse.core.webservice.ParserUtils
import com.e_i.presse.core.webservice.ParserUtils.checkPresenceAndNotNullValue
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class FilterDeserializer : JsonDeserializer<Filter?> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Filter? = when {
        json?.isJsonNull == true || json?.isJsonObject != true -> null
        else -> {

            val jsonObject = json.asJsonObject

            val label = when {
                jsonObject.checkPresenceAndNotNullValue(LABEL_KEY) -> jsonObject[LABEL_KEY].asString
                else -> null
            }
            val url = when {
                jsonObject.checkPresenceAndNotNullValue(URL_KEY) -> jsonObject[URL_KEY].asString
                else -> null
            }
            val subFilters = when {
                // The context is passed down so each child element is deserialized as a Filter
                // through Gson rather than read by hand here.
                jsonObject.checkPresenceAndNotNullValue(SUB_FILTERS_KEY) -> ParserUtils.deserializeList<Filter>(context, jsonObject[SUB_FILTERS_KEY], Filter::class.java)
                else -> null
            }

            when {
                // Only the label is required; url and subFilters pass through as null when absent,
                // so {"label":"All"} still yields a Filter.
                label.isNullOrEmpty() -> null
                else -> Filter(label, url, subFilters)
            }

        }
    }

    companion object {
        private const val LABEL_KEY = "label"
        private const val URL_KEY = "url"
        private const val SUB_FILTERS_KEY = "subFilters"
    }

}
