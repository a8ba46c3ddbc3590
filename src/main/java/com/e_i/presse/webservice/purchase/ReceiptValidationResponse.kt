/*
 * Response envelope for receipt validation that holds one PurchaseOrderDto, possibly null.
 */
package com.e_i.presse.webservice.purchase

import com.e_i.presse.core.webservice.JsonResponseBase

class ReceiptValidationResponse : JsonResponseBase<PurchaseOrderDto?>()
