/*
 * Turns an Amount into display text with a currency DecimalFormat for the locale, while each
 * subclass picks the pattern through formatPattern. format builds a fresh formatter from
 * getCurrencyFormatter, tightens the sign prefixes when accessibility is on, sets or blanks the
 * currency, applies the pattern, formats the number and trims the result. Anything that is not an
 * Amount yields null.
 */
package com.ei.containers.amount.formatter

import com.ei.EIApplication
import com.ei.R
import com.ei.containers.Amount
import com.ei.containers.common.Formatter
import com.ei.extensions.getAppString
import com.ei.utils.AccessibilityUtils
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

abstract class AmountFormatter(open val locale: Locale? = EIApplication.getLocale()) : Formatter {
    abstract val formatPattern: String

    /**
     * Read from resources once per instance, on the first format call made while accessibility is
     * on.
     */
    private val plusSign: String by lazy { getAppString(R.string.currency_format_plus_sign) }

    override fun format(amount: Any, vararg args: String): String? =
            if (amount is Amount) {
                getCurrencyFormatter()
                        .apply {
                            // Drops the space between the sign and the number when accessibility is enabled
                            if (AccessibilityUtils.isEnabled()) {
                                val minusSign = decimalFormatSymbols.minusSign
                                val negativePrefix = negativePrefix
                                // Matches the minus sign followed by one breaking or non-breaking
                                // space, so a prefix of a minus and a no-break space becomes just
                                // the minus.
                                val escapedMinusSign = "[${minusSign}][${WHITE_SPACES}]"
                                this.negativePrefix = negativePrefix.replace(Regex(escapedMinusSign), "$minusSign")

                                val positivePrefix = positivePrefix
                                val escapedPlusSign = "[${plusSign}][${WHITE_SPACES}]"
                                this.positivePrefix = positivePrefix.replace(Regex(escapedPlusSign), plusSign)
                            }
                        }
                        .apply {

                            val currentAmount = amount as Amount
                            val currencyCode = currentAmount.currency
                            // A null or empty code blanks both currency symbols instead, so the
                            // pattern's currency sign prints nothing and the final trim removes
                            // spacing left beside it. Currency.getInstance throws
                            // IllegalArgumentException on an unknown code.
                            if (currencyCode != null && currencyCode.isNotEmpty()) {
                                currency = Currency.getInstance(currencyCode)
                            } else {
                                decimalFormatSymbols = decimalFormatSymbols.apply {
                                    currencySymbol = ""
                                    internationalCurrencySymbol = ""
                                }
                            }

                            applyPattern(formatPattern)
                        }
                        .format((amount as Amount).amount)
                        .trim()
            } else {
                null
            }

    open fun getCurrencyFormatter(): DecimalFormat {
        val frLocale = locale
        // A null locale falls back to the JVM default locale.
        return if (frLocale == null) {
            NumberFormat.getCurrencyInstance()
        } else {
            NumberFormat.getCurrencyInstance(frLocale)
        } as DecimalFormat
    }
}
