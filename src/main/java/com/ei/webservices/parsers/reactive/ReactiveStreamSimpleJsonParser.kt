/*
 * Parses JSON into SimpleJsonResponse and also keeps every top-level field as a string in its
 * objects map.
 */
package com.ei.webservices.parsers.reactive

import com.ei.bo.SimpleJsonResponse
import com.ei.webservice.json.JSONUtils
import org.json.JSONObject
import java.util.HashMap

class ReactiveStreamSimpleJsonParser : ReactiveStreamJsonParser<SimpleJsonResponse>(
    SimpleJsonResponse::class.java
) {

    override fun parseWebServiceResponse(response: String) {
        val json = JSONObject(response)
        val objects = HashMap<String, String>()
        val iterator = json.keys()
        if (iterator != null) {
            while (iterator.hasNext()) {
                val next = iterator.next()
                // Values are stringified, so {"a":{"b":1}} stores {"b":1} as text under key a.
                objects[next] = json[next].toString()
            }
        }
        webServiceResponse = JSONUtils.getEIGsonParser()
            .fromJson(response, SimpleJsonResponse::class.java)
        // Assigned after Gson decoding, so this map replaces whatever Gson put in objects.
        webServiceResponse.objects = objects
    }
}
