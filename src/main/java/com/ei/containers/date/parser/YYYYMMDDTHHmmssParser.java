/*
 * Supplies a dash date, a literal T, then a colon-separated time.
 */
package com.ei.containers.date.parser;

public class YYYYMMDDTHHmmssParser extends DateParser {

    @Override
    public String getPattern() {
        return "yyyy-MM-dd\'T\'HH:mm:ss";
    }

}
