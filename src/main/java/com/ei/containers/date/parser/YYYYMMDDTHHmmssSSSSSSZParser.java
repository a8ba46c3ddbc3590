/*
 * Supplies a pattern with a literal T, six fraction digits and a literal Z.
 */
package com.ei.containers.date.parser;

public class YYYYMMDDTHHmmssSSSSSSZParser extends DateParser {

    @Override
    public String getPattern() {
        return "yyyy-MM-dd\'T\'HH:mm:ss.SSSSSS\'Z\'";
    }

}
