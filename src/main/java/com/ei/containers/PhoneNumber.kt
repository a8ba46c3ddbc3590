/*
 * Wraps a number parsed by libphonenumber and answers questions about its region, type,
 * possibility and validity through the shared PhoneNumberUtil instance. The constructor parses at
 * once and throws NumberParseException on bad input. The companion parse goes through
 * PhoneNumberParser, which returns null on that failure. Both default the region to the country of
 * EIApplication's locale.
 */
package com.ei.containers

import com.ei.EIApplication
import com.ei.containers.common.Container
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber

import java.io.Serializable

class PhoneNumber @Throws(NumberParseException::class) constructor(
        rawPhoneNumber: String,
        country: String = EIApplication.getLocale().country
): Container(),
        Serializable {

    val phoneNumber: Phonenumber.PhoneNumber

    companion object {

        /**
         * Returns null instead of throwing when the text can't be parsed.
         */
        fun parse(
                rawNumber: String,
                country: String = EIApplication.getLocale().country)
                : PhoneNumber? {


            val parser = PhoneNumberParser(country)

            return parser.parse(rawNumber)
        }
    }

    init {
        this.phoneNumber = PhoneNumberUtil.getInstance().parse(rawPhoneNumber, country)
    }

    fun belongsToLocale(country: String): Boolean {
        return PhoneNumberUtil.getInstance().isValidNumberForRegion(phoneNumber, country)
    }

    fun isMobile(): Boolean {
        val numberType = PhoneNumberUtil.getInstance().getNumberType(phoneNumber)

        // FIXED_LINE_OR_MOBILE counts as mobile because the library returns it where a region's
        // numbering can't tell the two apart.
        return numberType == PhoneNumberUtil.PhoneNumberType.MOBILE ||
                numberType == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE
    }

    fun belongsToCurrentEiApplicationLocaleCountry(): Boolean {
        return PhoneNumberUtil.getInstance().isValidNumberForRegion(phoneNumber, EIApplication.getLocale().country)
    }

    /**
     * Checks only whether the length is plausible, while isValid also checks the region's
     * numbering plan.
     */
    fun isPossible(): Boolean {
        return PhoneNumberUtil.getInstance().isPossibleNumber(phoneNumber)
    }

    fun isValid(): Boolean {
        return PhoneNumberUtil.getInstance().isValidNumber(phoneNumber)
    }

}
