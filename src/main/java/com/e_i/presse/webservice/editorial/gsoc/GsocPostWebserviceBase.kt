/*
 * Base for the gsoc POST calls. A subclass supplies a relative URL and a parser, and this class
 * supplies the HTTP method and a set of default parameters. The version, token and application key
 * are read from ApplicationData when the defaults are added, while the terminal mode is a fixed
 * constant.
 */
package com.e_i.presse.webservice.editorial.gsoc

import com.e_i.presse.ApplicationData
import com.e_i.presse.core.webservice.JsonParserBase
import com.e_i.presse.core.webservice.JsonResponseBase
import com.e_i.presse.webservice.JsonWebserviceBase
import com.ei.webservice.WebService

abstract class GsocPostWebserviceBase<D, R : JsonResponseBase<D>, T : JsonParserBase<R>>(url: String) : JsonWebserviceBase<D, R, T>(url) {

    /**
     * This replaces the inherited defaults, so any parameter the parent would add here is not sent
     * unless it is repeated.
     */
    override fun addDefaultParameters() {
        addParameter(PARAM_WS_VERSION, ApplicationData.getWebserviceVersion())
        addParameter(PARAM_TOKEN, ApplicationData.getWebserviceToken())
        addParameter(PARAM_TERMINAL, PARAM_TERMINAL_VALUE)
        addParameter(PARAM_APPLICATION_API_KEY, ApplicationData.getGsocApplicationKey())
    }

    override fun getHttpMethod(): WebService.HTTP_METHOD {
        return WebService.HTTP_METHOD.POST
    }

    companion object {
        private const val PARAM_WS_VERSION = "_wsversion"
        private const val PARAM_TOKEN = "pTokenApplication"
        private const val PARAM_TERMINAL = "pTerminalMode"
        /**
         * This value is sent as a string, not as a number.
         */
        private const val PARAM_TERMINAL_VALUE = "3"
        private const val PARAM_APPLICATION_API_KEY = "apikey"
    }

}
