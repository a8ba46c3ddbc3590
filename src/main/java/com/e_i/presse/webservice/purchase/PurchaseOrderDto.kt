/*
 * Holds a decoded PurchaseOrder plus the optional email, password and price sent with it.
 */
package com.e_i.presse.webservice.purchase

import com.e_i.presse.businessmodel.PurchaseOrder

class PurchaseOrderDto(var purchaseOrder: PurchaseOrder?, var email: String?, var password: String?, var price: Double?)
