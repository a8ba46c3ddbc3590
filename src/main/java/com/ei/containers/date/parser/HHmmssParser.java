/*
 * Supplies a six-digit hour, minute and second pattern on the 24-hour clock.
 */
package com.ei.containers.date.parser;

public class HHmmssParser extends DateParser {

    @Override
    public String getPattern() {
        return "HHmmss";
    }

}
