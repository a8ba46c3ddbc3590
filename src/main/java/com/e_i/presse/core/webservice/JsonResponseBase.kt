package com.e_i.presse.core.webservice

import com.ei.webservices.WebServiceResponse

abstract class JsonResponseBase<T> : WebServiceResponse() {
    var result: T? = null
        private set
    var success = false
        private set

}
