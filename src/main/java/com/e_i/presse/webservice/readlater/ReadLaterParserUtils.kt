/*
 * Converts read-later states to and from their "ADD" and "DEL" text, and serializes key lists and
 * read-later contents into JSON strings for request parameters.
 */
package com.e_i.presse.webservice.readlater

import com.e_i.presse.businessmodel.editorial.content.ReadLaterContent
import com.e_i.presse.businessmodel.editorial.content.ReadLaterState
import com.google.gson.Gson
import com.google.gson.GsonBuilder

object ReadLaterParserUtils {
    private const val READ_LATER_ADDED_VALUE = "ADD"
    private const val READ_LATER_DELETED_VALUE = "DEL"
    private val LIST_GSON = Gson()
    /**
     * ReadLaterSynchronizationDeserializer is also a JsonSerializer, so registering it here makes
     * each ReadLaterContent in a list be written through its serialize method.
     */
    private val SYNCHRONIZE_GSON = GsonBuilder()
            .registerTypeAdapter(ReadLaterContent::class.java, ReadLaterSynchronizationDeserializer())
            .create()

    // Convert string in a state, return null if state is unknown
    fun getContentType(stateString: String?): ReadLaterState? {
        var state: ReadLaterState? = null
        // Null, empty, and any text other than exactly "ADD" or "DEL" (for example "add") all give
        // null, so callers must handle an unknown state.
        if (stateString != null && !stateString.isEmpty()) {
            if (stateString == READ_LATER_DELETED_VALUE) {
                state = ReadLaterState.DELETED
            } else if (stateString == READ_LATER_ADDED_VALUE) {
                state = ReadLaterState.ADDED
            }
        }
        return state
    }

    fun getStringFromContentType(state: ReadLaterState): String {
        return when (state) {
            ReadLaterState.DELETED -> READ_LATER_DELETED_VALUE
            ReadLaterState.ADDED -> READ_LATER_ADDED_VALUE
        }
    }

    /**
     * A null list gives null rather than the text "null" or "[]".
     */
    fun getListString(keys: List<String>?): String? {
        if (keys != null) {
            return LIST_GSON.toJson(keys)
        } else {
            return null
        }
    }

    fun getSynchronizeString(readLaterContents: List<ReadLaterContent>?): String? {
        if (readLaterContents != null) {
            return SYNCHRONIZE_GSON.toJson(readLaterContents)
        } else {
            return null
        }
    }

}
