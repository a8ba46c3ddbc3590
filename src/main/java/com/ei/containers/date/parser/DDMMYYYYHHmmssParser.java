/*
 * Supplies the pattern for day-first slash dates followed by a 24-hour time with seconds.
 */
package com.ei.containers.date.parser;

public class DDMMYYYYHHmmssParser extends DateParser {

    @Override
    public String getPattern() {
        return "dd/MM/yyyy HH:mm:ss";
    }

}
