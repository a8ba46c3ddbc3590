/*
 * Supplies a six-digit year-and-month pattern with no day or separators.
 */
package com.ei.containers.date.parser;

public class YYYYMMParser extends DateParser {

    @Override
    public String getPattern() {
        return "yyyyMM";
    }

}
