/*
 * Sends an already-encoded payload to the incrementviewcount endpoint. It goes through the gsoc
 * POST base, which adds the version, token, terminal and key parameters, and
 * IncrementViewCountJsonParser reads the reply.
 */
package com.e_i.presse.webservice.editorial.gsoc

class IncrementViewCountWebservice(encodedData: String) : GsocPostWebserviceBase<String, IncrementViewCountResponse, IncrementViewCountJsonParser>("incrementviewcount?") {

    init {
        // The argument is passed on as given, and nothing here encodes it.
        addParameter(PARAM_ENCRYPTED_DATA, encodedData)
    }

    override fun getParser(): IncrementViewCountJsonParser {
        return IncrementViewCountJsonParser()
    }

    companion object {
        private const val PARAM_ENCRYPTED_DATA = "encdata"
    }

}
