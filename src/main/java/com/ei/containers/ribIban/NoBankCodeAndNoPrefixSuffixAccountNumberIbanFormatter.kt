/*
 * French layout showing the branch code, six account characters from offset 13 and the
 * two-character suffix. A RIB under 21 characters returns the raw value.
 */
package com.ei.containers.ribIban

class NoBankCodeAndNoPrefixSuffixAccountNumberIbanFormatter : DefaultIbanFormatter() {
    override fun getFrenchFormattedIban(rawValue: String): String {
        val rib = getFrenchRib(rawValue).takeIf { it.length >= 21 }
        return rib?.let {
            val branchCode = rib.substring(5, 10)
            val accountNumber = rib.substring(13, 19)
            val suffix = rib.substring(19, 21)
            "$branchCode $accountNumber $suffix"
        } ?: rawValue
    }
}
