/*
 * Supplies a Gson that reads the favorites response into FavoriteEditionListResponse, with
 * FavoriteEditionListDeserializer registered for the LinkedHashMap of String to List of Edition.
 */
package com.e_i.presse.webservice.newspaper

import com.e_i.presse.businessmodel.newspaper.Edition
import com.e_i.presse.core.webservice.JsonParserBase
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.util.LinkedHashMap

class FavoriteEditionListParser : JsonParserBase<FavoriteEditionListResponse>() {
    override fun createGson(): Gson {
        // Gson looks up adapters by exact generic type, so this type has to match the response's
        // map type, which is declared without wildcards.
        return GsonBuilder()
            .registerTypeAdapter(
                TypeToken.getParameterized(
                    LinkedHashMap::class.java,
                    String::class.java,
                    TypeToken.getParameterized(List::class.java, Edition::class.java).type
                ).type,
                FavoriteEditionListDeserializer()
            )
            .create()
    }

    override fun getWSResponseClass(): Class<FavoriteEditionListResponse>
        = FavoriteEditionListResponse::class.java
}
