/*
 * Supplies an eight-digit year, month and day pattern with no separators.
 */
package com.ei.containers.date.parser;

public class YYYYMMDDParser extends DateParser {

    @Override
    public String getPattern() {
        return "yyyyMMdd";
    }

}
