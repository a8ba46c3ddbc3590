/*
 * Response wrapper for the favorites map; @JvmSuppressWildcards keeps its generic type matching
 * the parser's registered deserializer type.
 */
package com.e_i.presse.webservice.newspaper

import com.e_i.presse.businessmodel.newspaper.Edition
import com.e_i.presse.core.webservice.JsonResponseBase
import java.util.LinkedHashMap

class FavoriteEditionListResponse :
    JsonResponseBase<@JvmSuppressWildcards LinkedHashMap<String?, List<Edition>>>()
