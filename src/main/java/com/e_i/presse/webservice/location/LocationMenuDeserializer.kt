/*
 * Turns a JSON array of area objects, each with a code, a label and a nested array of city
 * objects, into one CityWithAreaDto. Each object element yields an AreaEntity even when its code
 * and label are missing. A city is kept only when it has a non-empty label and a non-empty postal
 * code list. Each city carries the code of the area it was nested in. Postal codes and keywords
 * are read through the Gson context, so Keyword parsing depends on the adapter registered by the
 * calling parser.
 */
package com.e_i.presse.webservice.location

import com.e_i.presse.businessmodel.editorial.Keyword
import com.e_i.presse.core.webservice.ParserUtils
import com.e_i.presse.storage.database.entity.AreaEntity
import com.e_i.presse.storage.database.entity.CityEntity
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type
import java.util.ArrayList

class LocationMenuDeserializer : JsonDeserializer<CityWithAreaDto> {

    companion object {
        private const val CITY_KEY = "communes"

        private const val CITY_NAME_KEY = "label"

        private const val CITY_POSTAL_CODE_KEY = "codes"

        private const val CITY_LATITUDE_KEY = "latitude"

        private const val CITY_LONGITUDE_KEY = "longitude"

        private const val CITY_KEYWORDS_KEY = "keywords"

        private const val AREAS_CODE_KEY = "code"

        private const val AREAS_NAME_KEY = "label"
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): CityWithAreaDto? {
        // Returns null instead of throwing when there is no context or the root is not an array,
        // so a root object produces no result at all.
        if (context == null || json == null || !json.isJsonArray) {
            return null
        }

        val jsonArray: JsonArray = json.asJsonArray
        val areas: MutableList<AreaEntity?> = ArrayList()
        val cities: MutableList<CityEntity?> = ArrayList()
        for (jsonElement in jsonArray) {
            // Skips null and non-object entries, such as bare strings or numbers, and keeps
            // reading the rest of the array.
            if (jsonElement.isJsonNull || !jsonElement.isJsonObject) {
                continue
            }

            val area: JsonObject = jsonElement.asJsonObject

            val areaName: String? =
                if (ParserUtils.checkPresenceAndNotNullValue(area, AREAS_NAME_KEY)) {
                    area.get(AREAS_NAME_KEY).asString
                } else {
                    null
                }

            val areaCode: String? =
                if (ParserUtils.checkPresenceAndNotNullValue(area, AREAS_CODE_KEY)) {
                    area.get(AREAS_CODE_KEY).asString
                } else {
                    null
                }

            // The area is recorded even if both code and label are null, so an element like {}
            // still adds AreaEntity(null, null).
            areas.add(AreaEntity(areaCode, areaName))

            // Cities are read only when the key holds an array; a missing, null or object-valued
            // key leaves this area with no cities.
            if (ParserUtils.checkPresenceAndNotNullValue(area, CITY_KEY)
                && !area.get(CITY_KEY).isJsonNull
                && area.get(CITY_KEY).isJsonArray
            ) {
                for (cityElement in area.get(CITY_KEY).asJsonArray) {
                    if (cityElement.isJsonNull || !cityElement.isJsonObject) {
                        continue
                    }

                    val city: JsonObject = cityElement.asJsonObject

                    val cityName: String? =
                        if (ParserUtils.checkPresenceAndNotNullValue(city, CITY_NAME_KEY)) {
                            city.get(CITY_NAME_KEY).asString
                        } else {
                            null
                        }

                    val codes: List<String>? =
                        if (ParserUtils.checkPresenceAndNotNullValue(city, CITY_POSTAL_CODE_KEY)) {
                            // Codes are decoded through the Gson context, so each element goes
                            // through whatever String adapter that context uses.
                            ParserUtils.deserializeList(context, city.get(
                                CITY_POSTAL_CODE_KEY), String::class.java)
                        } else {
                            null
                        }

                    // Missing coordinates fall back to 0.0, so a city without a position is kept
                    // at latitude 0, longitude 0 rather than dropped. A non-numeric value makes
                    // asDouble throw, which ends the whole deserialization.
                    val latitude: Double =
                        if (ParserUtils.checkPresenceAndNotNullValue(city, CITY_LATITUDE_KEY)) {
                            city.get(CITY_LATITUDE_KEY).asDouble
                        } else {
                            0.0
                        }

                    val longitude: Double =
                        if (ParserUtils.checkPresenceAndNotNullValue(city, CITY_LONGITUDE_KEY)) {
                            city.get(CITY_LONGITUDE_KEY).asDouble
                        } else {
                            0.0
                        }

                    // Unlike codes, absent keywords become an empty list, so a stored city never
                    // has a null keyword list.
                    val keywords: List<Keyword?> =
                        if (ParserUtils.checkPresenceAndNotNullValue(city, CITY_KEYWORDS_KEY)) {
                            ParserUtils.deserializeList(context, city.get(CITY_KEYWORDS_KEY), Keyword::class.java)
                        } else {
                            ArrayList()
                        }

                    // Example: {label:"Nice", codes:["06000"]} is kept, but the same city with
                    // codes [] or label "" is dropped, while its area stays in the areas list.
                    if (!cityName.isNullOrEmpty() && !codes.isNullOrEmpty()) {
                        cities.add(
                            CityEntity(cityName, codes, areaCode, latitude, longitude, keywords)
                        )
                    }
                }
            }
        }
        // Both lists must be non-empty: an empty array, or areas where no city is valid, make the
        // whole result null.
        if (areas.isNotEmpty() && cities.isNotEmpty()) {
            return CityWithAreaDto(cities, areas)
        } else {
            return null
        }
    }
}
