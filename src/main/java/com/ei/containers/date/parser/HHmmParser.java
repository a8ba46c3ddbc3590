/*
 * Supplies a four-digit hour-and-minute pattern with no separators, on the 24-hour clock.
 */
package com.ei.containers.date.parser;

public class HHmmParser extends DateParser {

    @Override
    public String getPattern() {
        return "HHmm";
    }

}
