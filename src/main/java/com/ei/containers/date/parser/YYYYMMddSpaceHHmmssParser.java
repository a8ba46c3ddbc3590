/*
 * Supplies a dash date and a colon time, separated by one space.
 */
package com.ei.containers.date.parser;

public class YYYYMMddSpaceHHmmssParser extends DateParser {

    @Override
    public String getPattern() {
        return "yyyy-MM-dd HH:mm:ss";
    }

}
