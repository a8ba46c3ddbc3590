/*
 * Formats a RibIbanContainer's raw value for display, picking a layout from its two-letter prefix.
 * ES uses the Spanish layout, BE, DE and MA are grouped in blocks of four, and every other prefix
 * gets the French RIB layout. Subclasses replace the layout methods.
 */
package com.ei.containers.ribIban

import com.ei.containers.common.Formatter

open class DefaultIbanFormatter : Formatter {
    override fun format(value: Any?, vararg args: String): String? {
        if (value is RibIbanContainer) {
            // A null raw value, or one of two characters or fewer, gives null.
            return if (value.rawValue != null && value.rawValue.length > 2) {
                when (value.rawValue.substring(0, 2)) {
                    "ES" -> getSpainFormattedIban(value.rawValue)
                    "BE", "DE", "MA" -> getFormattedIban(value.rawValue)
                    else -> getFrenchFormattedIban(value.rawValue)
                }
            } else {
                null
            }
        } else {
            return null
        }
    }

    open fun getFormattedIban(rawValue: String): String {
        // Example: "BE68539007547034" becomes "BE68 5390 0754 7034".
        return rawValue.chunked(4).joinToString(" ")
    }

    open fun getFrenchFormattedIban(rawValue: String): String {
        // A 27-character value loses its 4-character prefix, leaving 23 characters split 5, 5, 11
        // and 2. A shorter result returns the raw value unchanged.
        val rib = getFrenchRib(rawValue).takeIf { it.length >= 23 }
        return rib?.let {
            val bankCode = rib.substring(0, 5)
            val branchCode = rib.substring(5, 10)
            val accountNumber = rib.substring(10, 21)
            val suffix = rib.substring(21, 23)
            "$bankCode $branchCode $accountNumber $suffix"
        } ?: rawValue
    }

    open fun getSpainFormattedIban(rawValue: String): String {
        // Values shorter than 24 characters come back unchanged; otherwise characters 8 to 11 and
        // 14 to 23 of the full value are shown.
        return if (rawValue.length >= 24) {
            val bankCode = rawValue.substring(8, 12)
            val accountNumber = rawValue.substring(14, 24)
            "$bankCode $accountNumber"
        } else {
            rawValue
        }
    }
}
