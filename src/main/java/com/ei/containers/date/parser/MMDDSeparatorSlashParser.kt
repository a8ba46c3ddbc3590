/*
 * Parses day/month strings by appending the current year and handing the result to the dd/MM/yyyy
 * parser; any other input goes to the base DateParser with the dd/MM pattern.
 */
package com.ei.containers.date.parser

import com.ei.containers.Date

import java.util.Calendar

class MMDDSeparatorSlashParser : DateParser() {
    /**
     * Will add the current year by default
     */
    override fun parse(value: String?) : Date? {
        val suffix = Calendar.getInstance().let { "/${it.get(Calendar.YEAR)}" }
        return when (getPattern().length) {
            // Only a value exactly five characters long takes this branch; null counts as length
            // 0, so value!! below never sees null. Example: "31/12" becomes "31/12/" plus the
            // current year.
            value?.length ?: 0 -> {
                when {
                    "^([0-2][0-9]|3[0-1])/(0[1-9]|1[0-2])".toRegex().matches(value!!) -> {
                        val newValue = "$value$suffix"
                        YYYYMMDDSeparatorSlashParser().parse(newValue)
                    }
                    else -> super.parse(value)
                }
            }
            else -> super.parse(value)
        }
    }

    override fun getPattern(): String {
        return "dd/MM"
    }
}
