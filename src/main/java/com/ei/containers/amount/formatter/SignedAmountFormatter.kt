/*
 * Formats amounts with the signed pattern taken from app string resources.
 */
package com.ei.containers.amount.formatter

import com.ei.R
import com.ei.extensions.getAppString

class SignedAmountFormatter : AmountFormatter() {
    override val formatPattern: String
        get() = getAppString(R.string.currency_format_signed)
}
