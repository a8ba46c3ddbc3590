/*
 * Supplies a dash-separated year-month-day pattern, ten characters long, with no time part.
 */
package com.ei.containers.date.parser;

public class YYYYMMDDSeparatorParser extends DateParser {

    @Override
    public String getPattern() {
        return "yyyy-MM-dd";
    }

}
