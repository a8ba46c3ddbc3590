/*
 * Turns a JSON object string with a numeric "amount" and a string "currency" into an Amount. Null
 * input and JSON that is not an object give null. Any exception while parsing or reading the
 * fields is logged and also gives null.
 */
package com.ei.containers.amount.parser

import com.ei.containers.Amount
import com.ei.containers.common.Parser
import com.ei.utils.Log
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class JsonObjectAmountParser : Parser<Amount> {
    companion object {
        const val jsonAmountKey = "amount"
        const val jsonCurrencyKey = "currency"
    }

    override fun parse(value: String?): Amount? {
        return try {
            if (value != null) {
                val element = JsonParser().parse(value)
                if (element is JsonObject) {
                    // Gson's get returns null for an absent key, so a missing field throws when it
                    // is read here and ends in the catch below.
                    val amount = element.get(jsonAmountKey).asDouble
                    val currency = element.get(jsonCurrencyKey).asString
                    return Amount(amount, currency)
                }
            }
            return null
        } catch (e: Exception) {
            Log.e(e)
            null
        }
    }
}
