/*
 * Receipt-validation listener that publishes parse failures on its liveData.
 */
package com.e_i.presse.webservice.purchase

import com.e_i.presse.core.repository.ResourceError
import com.e_i.presse.core.webservice.WebServiceListenerBase2

class ReceiptValidationWebserviceListener : WebServiceListenerBase2<PurchaseOrderDto?>() {
    fun receiptValidationFailed(errorCode: Int, message: String?) {
        // A null message posts null, not a ResourceError.
        liveData.postValue(message?.let { ResourceError(it, errorCode) })
    }
}
