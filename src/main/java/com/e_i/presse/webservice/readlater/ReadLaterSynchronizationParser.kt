/*
 * Supplies the Gson setup and target class for read-later synchronization responses. Each
 * ReadLaterContent in the returned list is built by ReadLaterSynchronizationDeserializer and is
 * null when a field is missing or unreadable.
 */
package com.e_i.presse.webservice.readlater

import com.e_i.presse.businessmodel.editorial.content.ReadLaterContent
import com.e_i.presse.core.webservice.JsonParserBase
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Parse json webservice expected result.
 * Converts json response into a ReadLaterSynchronizationResponse.
 */
class ReadLaterSynchronizationParser : JsonParserBase<ReadLaterSynchronizationResponse>() {
    override fun createGson(): Gson {
        return GsonBuilder()
                .registerTypeAdapter(ReadLaterContent::class.java, ReadLaterSynchronizationDeserializer())
                .create()
    }

    override fun getWSResponseClass(): Class<ReadLaterSynchronizationResponse> {
        return ReadLaterSynchronizationResponse::class.java
    }
}
