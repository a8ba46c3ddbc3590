/*
 * Accepts a text value only when it parses as an amount with at most two fractional digits,
 * reading a comma as the decimal point.
 */
package com.ei.detail.form.requirements

import com.ei.containers.Amount

class ReAmountWellFormattedRequirement(
    private val currency: String? = null,
    errorMessage: String? = null,
) :
    ReFormRequirement(errorMessage) {

    override fun isValid(value: Any?): Boolean {
        if (value is String) {
            try {
                val amountString = value.replace(",", ".")
                // Any exception from parsing or from building the Amount is caught below and
                // yields false.
                Amount(amountString.toDouble(), currency)
                val dotIndex = amountString.indexOf(".")
                if (dotIndex != -1) {
                    val fractionalPart = amountString.substring(dotIndex + 1)
                    // For example, "12,345" becomes "12.345" with three fractional digits and is
                    // rejected, while "12.3" passes.
                    if (fractionalPart.length > 2) {
                        return false
                    }
                }
                return true
            } catch (e: Exception) {
            }
        }
        return false
    }
}
