/*
 * Sends the purchase token as "receipt" and the given id to gbel/handlepurchase with POST. The
 * reply is read with HandlePurchaseParser into a PurchaseOrderDto.
 */
package com.e_i.presse.webservice.purchase

import com.e_i.presse.webservice.JsonWebserviceBase
import com.ei.webservice.WebService

class HandlePurchaseWebservice : JsonWebserviceBase<PurchaseOrderDto?, HandlePurchaseResponse, HandlePurchaseParser> {
    constructor(purchaseToken: String, id: String) : super("gbel/handlepurchase") {
        addParameter("receipt", purchaseToken)
        addParameter("id", id)
    }

    override fun getParser(): HandlePurchaseParser {
        return HandlePurchaseParser()
    }

    override fun getHttpMethod(): WebService.HTTP_METHOD {
        return WebService.HTTP_METHOD.POST
    }
}
