/*
 * Calls the gjnu/favorites endpoint and parses the reply with FavoriteEditionListParser into a map
 * from category label to favorite editions.
 */
package com.e_i.presse.webservice.newspaper

import com.e_i.presse.businessmodel.newspaper.Edition
import com.e_i.presse.webservice.JsonWebserviceBase
import java.util.LinkedHashMap

class FavoriteEditionListWebservice :
    JsonWebserviceBase<@JvmSuppressWildcards LinkedHashMap<String?, List<Edition>>, FavoriteEditionListResponse, FavoriteEditionListParser>(
        "gjnu/favorites"
    ) {
    override fun getParser(): FavoriteEditionListParser
        = FavoriteEditionListParser()
}
