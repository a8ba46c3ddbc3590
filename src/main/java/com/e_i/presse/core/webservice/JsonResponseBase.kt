/*
 * Response with a nullable result and success flag that outside code can only read.
 */
package com.e_i.presse.core.webservice

import com.ei.webservices.WebServiceResponse

abstract class JsonResponseBase<out T> : WebServiceResponse() {
    var result: @UnsafeVariance T? = null
        private set
    var success = false
        private set

}
