/*
 * Turns a JSON array of user categories into an ordered map from each category's label to the
 * editions listed in its favorites array. Only products that have both a code and a label are
 * kept.
 */
package com.e_i.presse.webservice.newspaper

import com.e_i.presse.businessmodel.newspaper.Edition
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.LinkedHashMap

class FavoriteEditionListDeserializer :
    JsonDeserializer<LinkedHashMap<String?, List<Edition>>> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): LinkedHashMap<String?, List<Edition>>? {
        // A null, JSON-null, non-array or empty input yields null rather than an empty map.
        if (json != null && !json.isJsonNull && json.isJsonArray) {
            val categories = json.asJsonArray
            if (categories.size() > 0) {
                val favorites =
                    LinkedHashMap<String?, List<Edition>>()
                for (categoryElement in categories) {
                    if (!categoryElement.isJsonNull && categoryElement.isJsonObject) {
                        val userCategory = categoryElement.asJsonObject
                        // A category without a label is stored under the null key. A later
                        // category with the same label replaces the earlier list but keeps the
                        // first one's position, as LinkedHashMap does.
                        val categoryName =
                            if (ParserUtils.checkPresenceAndNotNullValue(userCategory, NAME_KEY)) userCategory[NAME_KEY].asString else null
                        val categoryFavorites: MutableList<Edition> =
                            ArrayList<Edition>()
                        if (ParserUtils.checkPresenceAndNotNullValue(userCategory, PRODUCTS_KEY)) {
                            // asJsonArray throws IllegalStateException if favorites holds
                            // something other than an array.
                            val products =
                                userCategory[PRODUCTS_KEY].asJsonArray
                            if (products.size() > 0) {
                                for (productElement in products) {
                                    if (!productElement.isJsonNull && productElement.isJsonObject) {
                                        val product = productElement.asJsonObject
                                        val code =
                                            if (ParserUtils.checkPresenceAndNotNullValue(product, CODE_KEY)) product[CODE_KEY].asString else null
                                        val name =
                                            if (ParserUtils.checkPresenceAndNotNullValue(product, NAME_KEY)) product[NAME_KEY].asString else null
                                        // Products missing either field are dropped, so [{code: A,
                                        // label: Alpha}, {code: B}] keeps only Edition(A, Alpha).
                                        if (code != null && name != null) {
                                            categoryFavorites.add(Edition(code, name))
                                        }
                                    }
                                }
                            }
                        }
                        // Every object category is stored, even one whose favorites are absent or
                        // all dropped, which gives an empty list.
                        favorites[categoryName] = categoryFavorites
                    }
                }
                return favorites
            }
        }
        return null
    }

    companion object {
        private const val CODE_KEY = "code"
        private const val NAME_KEY = "label"
        private const val PRODUCTS_KEY = "favorites"
    }
}
