/*
 * Provides shared Formatter objects that render a PhoneNumber in libphonenumber's national or
 * international layout. Some of them then strip the separators to get a compact dialable string.
 * Each one casts its argument with as?, so an argument that is not a PhoneNumber reaches format as
 * a null number. The extra vararg arguments are ignored by every formatter.
 */
package com.ei.containers

import com.ei.containers.common.Formatter
import com.google.i18n.phonenumbers.PhoneNumberUtil

class PhoneNumberFormattersContainer {
    companion object {
        val LOCAL_FORMATTER = object: Formatter {

            override fun format(obj: Any, vararg args: String): String? {
                return PhoneNumberUtil.getInstance().format(
                        (obj as? PhoneNumber)?.phoneNumber,
                        PhoneNumberUtil.PhoneNumberFormat.NATIONAL
                )
            }
        }
        val LOCAL_FORMATTER_ONLY_NUMBER = object: Formatter {
            override fun format(obj: Any, vararg args: String): String? {

                val phoneNumberString = PhoneNumberUtil.getInstance().format(
                        (obj as? PhoneNumber)?.phoneNumber,
                        PhoneNumberUtil.PhoneNumberFormat.NATIONAL
                )

                // Keeps digits only, so a national form such as "030 123456" becomes "030123456".
                return phoneNumberString.replace("[^\\d]".toRegex(), "")

            }
        }



        val INTERNATIONAL_FORMATTER = object: Formatter {
            override fun format(obj: Any, vararg args: String): String? {

                return PhoneNumberUtil.getInstance().format(
                        (obj as? PhoneNumber)?.phoneNumber,
                        PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
                )
            }
        }

        val INTERNATIONAL_FORMATTER_ONLY_NUMBER_PLUS_PREFIX = object: Formatter {
            override fun format(obj: Any, vararg args: String): String? {

                val phoneNumberString = PhoneNumberUtil.getInstance().format(
                        (obj as? PhoneNumber)?.phoneNumber,
                        PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
                )

                // Keeps the digits and the leading plus, so "+49 30 123456" becomes "+4930123456".
                return phoneNumberString.replace("[^\\d+]".toRegex(), "")
            }
        }
        val INTERNATIONAL_FORMATTER_ONLY_NUMBER_00_PREFIX = object: Formatter {
            override fun format(obj: Any, vararg args: String): String? {

                val phoneNumberString = PhoneNumberUtil.getInstance().format(
                        (obj as? PhoneNumber)?.phoneNumber,
                        PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL
                )

                // Replaces the plus with the 00 international prefix, so the same example gives
                // "004930123456".
                return phoneNumberString.replace("[^\\d+]".toRegex(), "")
                                        .replace("+", "00")
            }
        }
    }
}
