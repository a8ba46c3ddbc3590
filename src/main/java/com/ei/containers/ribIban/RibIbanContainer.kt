/*
 * Serializable container for a possibly null raw IBAN string. Its companion holds one shared
 * instance of the default formatter and of each of the two French-layout variants.
 */
package com.ei.containers.ribIban

import com.ei.containers.common.Container
import com.ei.containers.common.Formatter

import java.io.Serializable

class RibIbanContainer(val rawValue: String?) : Container(), Serializable {

    companion object {
        val DEFAULT_IBAN_FORMATTER: Formatter = DefaultIbanFormatter()
        val NO_BANK_CODE_AND_NO_PREFIX_SUFFIX_ACCOUNT_NUMBER_IBAN_FORMATTER: NoBankCodeAndNoPrefixSuffixAccountNumberIbanFormatter = NoBankCodeAndNoPrefixSuffixAccountNumberIbanFormatter()
        val NO_SUFFIX_ACCOUNT_NUMBER_IBAN_FORMATTER: Formatter = NoSuffixAccountNumberIbanFormatter()
    }
}
