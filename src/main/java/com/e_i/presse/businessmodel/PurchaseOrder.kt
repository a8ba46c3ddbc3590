/*
 * Holds one purchase order's identifiers and dates as read-only, serializable values, with
 * equality defined over all six fields.
 */
package com.e_i.presse.businessmodel

import java.io.Serializable
import java.util.Date

/**
 * Describes a single purchase order.
 */
class PurchaseOrder(val productName: String, val originalOrderId: String, val orderId: String,
                    val storeId: String, val originalOrderDate: Date, val expirationDate: Date) : Serializable {

    companion object {
        const val serialVersionUID = -8121236195473664892L
    }

    /**
     * When the argument is not a PurchaseOrder, including null, it falls back to Any's identity
     * comparison, which then yields false.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is PurchaseOrder) {
            originalOrderId == other.originalOrderId && this.orderId == other.orderId
                    && storeId == other.storeId && originalOrderDate == other.originalOrderDate
                    && expirationDate == other.expirationDate && productName == other.productName
        } else {
            super.equals(other)
        }
    }

}
