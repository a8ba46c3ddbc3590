package com.ei.webservices

import com.ei.webservice.WebServiceResponseInterface
import okhttp3.Headers

/**
 * This is a minimal [WebServiceResponseInterface] implementation
 */
open class WebServiceResponse : WebServiceResponseInterface {
    private var status: Status? = null
    private var returnCode = UNINITIALIZED_CODE
    var code_retour = UNINITIALIZED_CODE
    /**
     * This method should be called only after the WSResponse has been parsed
     * otherwise returned value can be null
     *
     * Returns the full list of headers for this server response
     *
     * @return the headers for this server response
     */
    var headers: Headers? = null
    var msg_retour: String? = ""

    /**
     * This method should be called only after the WSResponse has been parsed
     *
     * Returns the response return code, read from 3 places: the return code, then the status,
     * then code_retour.
     *
     * @return the response return code as Integer
     */
    override fun getReturnCode(): Int {
        return when {
            // -1 (UNINITIALIZED_CODE) means unset at every level. An explicit code wins, then a
            // status code other than -1, then code_retour, which may itself still be -1.
            returnCode == -1 -> if (status != null
                && status!!.returnCode != -1
            ) status!!.returnCode else code_retour
            else -> returnCode
        }
    }

    override fun setReturnCode(returnCode: Int) {
        this.returnCode = returnCode
    }

    /**
     * This method should be called only after the WSResponse has been parsed
     * otherwise returned value can be null
     *
     * Returns the response message, read from 3 places: the message, then the status,
     * then msg_retour.
     *
     * @return the response message as String
     */
    var message: String? = ""
        get() {
            return when {
                // A null or empty message counts as unset, so the status message is used next,
                // then msg_retour.
                field.isNullOrEmpty().not() -> field
                status?.returnMessage.isNullOrEmpty().not() -> status!!.returnMessage
                else -> msg_retour
            }
        }

    companion object {
        /**
         * A file download response is given this code once its Uri is known.
         */
        const val SUCCESS_CODE = 0
        const val UNINITIALIZED_CODE = -1
    }
}
