/*
 * Supplies the day.month.four-digit-year pattern; the base DateParser does the parsing itself.
 */
package com.ei.containers.date.parser

class YYYYMMDDSeparatorPointParser : DateParser() {
    override fun getPattern(): String {
        return "dd.MM.yyyy"
    }
}
