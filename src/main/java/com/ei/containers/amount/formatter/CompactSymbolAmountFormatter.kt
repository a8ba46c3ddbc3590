/*
 * Formats amounts with the compact currency-symbol pattern from app resources, and can be
 * subclassed.
 */
package com.ei.containers.amount.formatter

import com.ei.R
import com.ei.extensions.getAppString

open class CompactSymbolAmountFormatter : AmountFormatter() {
    override val formatPattern: String
        get() = getAppString(R.string.currency_format_compact_symbol)
}
