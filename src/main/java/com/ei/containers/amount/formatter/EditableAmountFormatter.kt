/*
 * Formats amounts with the editable pattern, which is re-read from string resources on each
 * access.
 */
package com.ei.containers.amount.formatter

import com.ei.R
import com.ei.extensions.getAppString

class EditableAmountFormatter : AmountFormatter() {
    override val formatPattern: String
        get() = getAppString(R.string.currency_format_editable)
}
