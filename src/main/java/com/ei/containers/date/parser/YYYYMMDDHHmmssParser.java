/*
 * Supplies a compact fourteen-digit year-to-second pattern, parsed in the default time zone.
 */
package com.ei.containers.date.parser;

public class YYYYMMDDHHmmssParser extends DateParser {
    @Override
    public String getPattern() {
        return "yyyyMMddHHmmss";
    }
}
