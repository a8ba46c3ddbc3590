/*
 * Sends a purchase token as "receipt" to gbel/receiptvalidation with its own
 * ReceiptValidationWebserviceListener, and reports parser failures to that listener.
 */
package com.e_i.presse.webservice.purchase

import com.e_i.presse.webservice.JsonWebserviceBase

class ReceiptValidationWebservice(purchaseToken: String) : JsonWebserviceBase<PurchaseOrderDto?, ReceiptValidationResponse, ReceiptValidationJsonParser>("gbel/receiptvalidation?", ReceiptValidationWebserviceListener()) {

    init {
        addParameter("receipt", purchaseToken)
    }

    public override fun getParser(): ReceiptValidationJsonParser {
        return ReceiptValidationJsonParser()
    }

    override fun handleParserFailure(parser: ReceiptValidationJsonParser) {
        // Because of the safe cast, a listener of any other type gets no failure report; otherwise
        // the response's return code and message are passed on.
        val webServiceListener = wsListener as? ReceiptValidationWebserviceListener
        webServiceListener?.receiptValidationFailed(parser.webServiceResponse.getReturnCode(), parser.webServiceResponse.message)
    }
}
