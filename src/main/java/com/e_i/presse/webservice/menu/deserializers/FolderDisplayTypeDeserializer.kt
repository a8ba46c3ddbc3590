/*
 * Turns a JSON string into a FolderDisplayType. FOLD is the result for null, JSON null or any
 * unrecognized string.
 */
package com.e_i.presse.webservice.menu.deserializers

import com.e_i.presse.businessmodel.menu.FolderDisplayType
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class FolderDisplayTypeDeserializer: JsonDeserializer<FolderDisplayType>{
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): FolderDisplayType {
        return when {
            json == null || json.isJsonNull -> FolderDisplayType.FOLD
            else -> when ( json.asString ) {
                SCROLL_DISPLAY_VALUE -> FolderDisplayType.SCROLL
                MATRIX_DISPLAY_VALUE -> FolderDisplayType.MATRIX
                else -> FolderDisplayType.FOLD
            }
        }
    }
    companion object {
        private const val SCROLL_DISPLAY_VALUE = "ScrollHorizontal"
        private const val MATRIX_DISPLAY_VALUE = "Collection"
    }
}
