/*
 * Builds a PurchaseOrderDto from the JSON purchase order used by both the handle-purchase and
 * receipt-validation parsers. Six fields are required to form the PurchaseOrder, while email,
 * password and price are optional extras carried beside it. If any required field is absent or
 * null, or the input is not an object, the result is null rather than a partial order.
 */
package com.e_i.presse.webservice.purchase

import com.e_i.presse.businessmodel.PurchaseOrder
import com.e_i.presse.core.webservice.ParserUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Date

class PurchaseOrderDeserializer : JsonDeserializer<PurchaseOrderDto?> {
    /**
     * Each field is read only when it is present and not JSON null; everything else stays null
     * until the final check.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): PurchaseOrderDto? {
        var result: PurchaseOrderDto? = null
        if (json != null) {
            if (!json.isJsonNull) {
                if (json.isJsonObject) {
                    val aResult = json.asJsonObject
                    val utils = ParserUtils
                    var code: String? = null
                    var originalOrderId: String? = null
                    var orderId: String? = null
                    var storeId: String? = null
                    var originalOrderDate: Date? = null
                    var expirationDate: Date? = null
                    var email: String? = null
                    var password: String? = null
                    var price: Double? = null
                    // The JSON field productName fills the code argument of PurchaseOrder.
                    if (utils.checkPresenceAndNotNullValue(aResult, NAME_KEY)) {
                        code = aResult[NAME_KEY].asString
                    }
                    if (utils.checkPresenceAndNotNullValue(aResult, ORIGINAL_ORDER_ID_KEY)) {
                        originalOrderId = aResult[ORIGINAL_ORDER_ID_KEY].asString
                    }
                    if (utils.checkPresenceAndNotNullValue(aResult, ORDER_ID_KEY)) {
                        orderId = aResult[ORDER_ID_KEY].asString
                    }
                    if (utils.checkPresenceAndNotNullValue(aResult, STORE_ID_KEY)) {
                        storeId = aResult[STORE_ID_KEY].asString
                    }
                    // Both dates go through parseDateWithTime, and a null from it counts the same
                    // as a missing field in the check below.
                    if (utils.checkPresenceAndNotNullValue(aResult, ORIGINAL_ORDER_DATE_KEY)) {
                        originalOrderDate = utils.parseDateWithTime(aResult[ORIGINAL_ORDER_DATE_KEY].asString)
                    }
                    if (utils.checkPresenceAndNotNullValue(aResult, EXPIRATION_DATE_KEY)) {
                        expirationDate = utils.parseDateWithTime(aResult[EXPIRATION_DATE_KEY].asString)
                    }
                    // Email and password are optional and are only passed along in the DTO.
                    if (utils.checkPresenceAndNotNullValue(aResult, EMAIL_KEY)) {
                        email = aResult[EMAIL_KEY].asString
                    }
                    if (utils.checkPresenceAndNotNullValue(aResult, PASSWORD_KEY)) {
                        password = aResult[PASSWORD_KEY].asString
                    }
                    if (utils.checkPresenceAndNotNullValue(aResult, PRICE_KEY)) {
                        // Price is read as a Double; if it is absent or null it stays null, not
                        // zero.
                        price = aResult[PRICE_KEY].asDouble
                    }
                    // Code, originalOrderId, orderId, storeId, originalOrderDate and
                    // expirationDate must all be non-null. For example, a reply with every field
                    // but expirationDate yields null, even when email and price are set.
                    if (code != null && originalOrderId != null && orderId != null && storeId != null && originalOrderDate != null && expirationDate != null) {
                        result = PurchaseOrderDto(PurchaseOrder(code, originalOrderId, orderId, storeId, originalOrderDate, expirationDate), email, password, price)
                    }
                }
            }
        }
        // Null here becomes the response payload, which both response classes allow by declaring
        // PurchaseOrderDto? as their payload type.
        return result
    }

    companion object {

        private const val NAME_KEY = "productName"
        private const val ORIGINAL_ORDER_ID_KEY = "originalOrderId"
        private const val ORDER_ID_KEY = "orderId"
        private const val STORE_ID_KEY = "storeId"
        private const val ORIGINAL_ORDER_DATE_KEY = "originalOrderDate"
        private const val EXPIRATION_DATE_KEY = "expirationDate"
        private const val EMAIL_KEY = "email"
        private const val PASSWORD_KEY = "password"
        private const val PRICE_KEY = "price"
    }
}
