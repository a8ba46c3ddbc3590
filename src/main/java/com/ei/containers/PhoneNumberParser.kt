/*
 * Adapts the throwing PhoneNumber constructor to the Parser interface, using a fixed region and
 * returning null for null or unparseable input.
 */
package com.ei.containers

import com.ei.EIApplication
import com.ei.containers.common.Parser
import com.google.i18n.phonenumbers.NumberParseException

internal class PhoneNumberParser(
        private val locale: String = EIApplication.getLocale().country
): Parser<PhoneNumber> {

    override fun parse(s: String?): PhoneNumber? {
        var phoneNumber: PhoneNumber? = null

        try {

            // let skips construction when the input is null, leaving the result null.
            s?.let{ phoneNumber = PhoneNumber(it, locale) }

        } catch (e: NumberParseException) {
            // unparseable input yields null
        }

        return phoneNumber
    }
}
