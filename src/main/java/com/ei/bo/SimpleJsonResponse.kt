/*
 * Carries an optional string-to-string map as a serializable web-service response.
 */
package com.ei.bo

import com.ei.webservices.WebServiceResponse

import java.io.Serializable

class SimpleJsonResponse(
        var objects: HashMap<String, String>? = null
) : WebServiceResponse(),
        Serializable
