/*
 * Reads the receipt-validation reply into ReceiptValidationResponse, using a Gson where
 * PurchaseOrderDeserializer builds the PurchaseOrderDto, the same setup HandlePurchaseParser uses.
 */
package com.e_i.presse.webservice.purchase

import com.e_i.presse.core.webservice.JsonParserBase
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class ReceiptValidationJsonParser : JsonParserBase<ReceiptValidationResponse>() {
    public override fun createGson(): Gson {
        return GsonBuilder().registerTypeAdapter(PurchaseOrderDto::class.java, PurchaseOrderDeserializer())
                .create()
    }

    public override fun getWSResponseClass(): Class<ReceiptValidationResponse> {
        return ReceiptValidationResponse::class.java
    }
}
