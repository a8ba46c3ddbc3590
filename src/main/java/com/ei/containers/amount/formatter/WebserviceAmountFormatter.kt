/*
 * Formats an Amount as a French-locale number with the webservice pattern and appends its currency
 * code. Overriding format skips the base class's locale, accessibility, currency-symbol and trim
 * steps, and non-Amount input gives null.
 */
package com.ei.containers.amount.formatter

import com.ei.R
import com.ei.containers.Amount
import com.ei.extensions.getAppString
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

class WebserviceAmountFormatter : AmountFormatter() {
    override val formatPattern: String
        get() = getAppString(R.string.currency_format_webservice)

    override fun format(amount: Any, vararg args: String): String? =
            if (amount is Amount) {
                val numberInstance = NumberFormat.getNumberInstance(Locale.FRENCH)
                (numberInstance as DecimalFormat)
                        .apply {
                            applyPattern(formatPattern)
                        }
                        .format((amount as Amount).amount)
                        .let {
                            val currencyCode = (amount as Amount).currency
                            // No separator is inserted, so an output of 12,50 with code EUR
                            // becomes 12,50EUR. A null or empty code leaves the number as it is.
                            currencyCode?.takeIf { it.isNotEmpty() }?.let { code ->
                                "$it$code"
                            } ?: it
                        }
            } else {
                null
            }
}
