/*
 * Reuses the parent's compact fourteen-digit pattern but makes parse read it as UTC.
 */
package com.ei.containers.date.parser;

public class YYYYMMDDHHmmssUTCParser extends YYYYMMDDHHmmssParser {

    @Override
    public boolean parseInUTC() {
        return true;
    }

}
