/*
 * French layout showing nine account characters from offset 10 and the two-character suffix. A RIB
 * under 21 characters returns the raw value unchanged.
 */
package com.ei.containers.ribIban

open class NoSuffixAccountNumberIbanFormatter : DefaultIbanFormatter() {
    override fun getFrenchFormattedIban(rawValue: String): String {
        val rib = getFrenchRib(rawValue).takeIf { it.length >= 21 }
        return rib?.let {
            val accountNumber = rib.substring(10, 19)
            val suffix = rib.substring(19, 21)
            "$accountNumber $suffix"
        } ?: rawValue
    }
}
