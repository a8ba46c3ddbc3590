package com.e_i.presse.webservice.menu

import com.e_i.presse.webservice.JsonWebserviceBase

/**
 * Web menu web service
 *
 * @param codes List of web menu codes to request
 */
class WebMenuWebservice(val codes: List<String>) : JsonWebserviceBase<WebMenuDto, WebMenuResponse, WebMenuJsonParser>("gweb/menu?") {

    companion object {
        /**
         * Wraps one code in double quotes as a JSON string.
         */
        private const val PARAM_ITEM_BASE = "\"%s\""
    }

    init {
        addParameter("codes", formatCodes(codes))
    }

    /**
     * Formats the codes as a JSON array of strings.
     *
     * @param codes List of web menu codes
     * @return Codes in the form ["code1","code2",...]
     */
    private fun formatCodes(codes: List<String>?): String {
        // Example: codes a and b give ["a","b"]. A null or empty list gives [].
        val formatedCodes = StringBuilder("[")
        formatedCodes.apply {
            if (codes != null) {
                for ((index, code) in codes.withIndex()) {
                    val codeString = String.format(PARAM_ITEM_BASE, code)

                    append(codeString)
                    // The comma goes only between items, so none follows the last code.
                    if (index < codes.size - 1) {
                        append(",")
                    }
                }
            }

            append("]")
        }
        return formatedCodes.toString()
    }

    override fun getParser(): WebMenuJsonParser {
        return WebMenuJsonParser()
    }
}
