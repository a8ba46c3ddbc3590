/*
 * Gson adapter that builds one FrontPageLayout from a home-page JSON object. It reads the scalar
 * fields directly and hands the blocks array back to Gson through the context, where
 * BlockLayoutDeserializer handles each entry. It returns null unless the key, title, url and
 * blocks are all present. FrontPageLayoutsJsonParser registers it together with the block adapter.
 */
package com.e_i.presse.webservice.editorial.layout

import com.e_i.presse.businessmodel.editorial.layout.BlockLayoutBase
import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class FrontPageLayoutsDeserializer : JsonDeserializer<FrontPageLayout> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): FrontPageLayout? {
        var result: FrontPageLayout? = null
        // The context is needed to deserialize the nested blocks, so a call without one returns
        // null even for a valid object.
        if (context != null) {
            if (json != null && !json.isJsonNull && json.isJsonObject) {
                val jsonObject = json.asJsonObject
                val key = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, KEY_KEY)) jsonObject.get(KEY_KEY).asString else null
                val title = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, TITLE_KEY)) jsonObject.get(TITLE_KEY).asString else null
                // When the flag is absent, the page is treated as not the default one.
                val default = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, IS_DEFAULT_KEY)) jsonObject.get(IS_DEFAULT_KEY).asBoolean else false

                var latitude = 0.0
                var longitude = 0.0
                // The coordinates are taken only as a pair. If either is absent, both stay 0.0, so
                // {"latitude":45.7} alone yields 0.0 and 0.0.
                if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, LONGITUDE_KEY) && ParserUtils.checkPresenceAndNotNullValue(jsonObject, LATITUDE_KEY)) {
                    latitude = jsonObject.get(LATITUDE_KEY).asDouble
                    longitude = jsonObject.get(LONGITUDE_KEY).asDouble
                }

                val blocks = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, BLOCKS_KEY)) {
                    // The blocks element is passed to ParserUtils with the context, so the
                    // BlockLayoutBase adapter registered in the same Gson builds the individual
                    // blocks.
                    ParserUtils.deserializeList(context, jsonObject.get(BLOCKS_KEY), BlockLayoutBase::class.java)
                } else null

                val edition = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, EDITION_KEY)) jsonObject.get(EDITION_KEY).asString else null
                val digitalEditionCode = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, DIGITAL_EDITION_CODE_KEY)) jsonObject.get(DIGITAL_EDITION_CODE_KEY).asString else null
                val url = if (ParserUtils.checkPresenceAndNotNullValue(jsonObject, URL_KEY)) jsonObject.get(URL_KEY).asString else null

                // The edition, digital edition code and coordinates are optional. For example, an
                // object with key, title and blocks but no url yields null.
                if (key != null && title != null && url != null && blocks != null) {
                    result = FrontPageLayout(key, title, default, latitude, longitude, blocks, edition, digitalEditionCode, url)
                }
            }
        }
        return result
    }

    companion object {
        private const val KEY_KEY = "key"
        private const val TITLE_KEY = "title"
        private const val URL_KEY = "url"
        private const val LATITUDE_KEY = "latitude"
        private const val LONGITUDE_KEY = "longitude"
        private const val IS_DEFAULT_KEY = "default"
        private const val BLOCKS_KEY = "blocks"
        private const val DIGITAL_EDITION_CODE_KEY = "codedigitaledition"
        private const val EDITION_KEY = "edition"
    }
}
