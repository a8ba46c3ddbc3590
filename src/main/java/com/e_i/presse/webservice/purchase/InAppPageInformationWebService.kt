/*
 * Requests the product pages from gbel/getproducts and parses them with
 * InAppPageInformationParser. When no listener is passed, each instance gets a fresh default
 * WebServiceListenerBase2.
 */
package com.e_i.presse.webservice.purchase

import com.e_i.presse.businessmodel.purchase.InAppPageInformation
import com.e_i.presse.core.webservice.WebServiceListenerBase2
import com.e_i.presse.webservice.JsonWebserviceBase

class InAppPageInformationWebService @JvmOverloads constructor(listener: WebServiceListenerBase2<List<InAppPageInformation?>> =  WebServiceListenerBase2()) : JsonWebserviceBase<List<InAppPageInformation?>, InAppPageInformationResponse, InAppPageInformationParser>("gbel/getproducts", listener) {

    public override fun getParser(): InAppPageInformationParser {
        return InAppPageInformationParser()
    }
}
