/*
 * Supplies a slash-separated day/month/year pattern of ten characters, with no time part.
 */
package com.ei.containers.date.parser;

public class YYYYMMDDSeparatorSlashParser extends DateParser {

    @Override
    public String getPattern() {
        return "dd/MM/yyyy";
    }

}
