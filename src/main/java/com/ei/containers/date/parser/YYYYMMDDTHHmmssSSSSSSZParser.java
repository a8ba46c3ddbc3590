/*
 * Parses UTC timestamps with a six-digit fraction by running the inherited pattern parse, then
 * correcting the fraction it misread.
 */
package com.ei.containers.date.parser;

import com.ei.containers.Date;

public class YYYYMMDDTHHmmssSSSSSSZParser extends DateParser {

    @Override
    public String getPattern() {
        return "yyyy-MM-dd\'T\'HH:mm:ss.SSSSSS\'Z\'";
    }

    @Override
    public boolean parseInUTC() {
        return true;
    }

    @Override
    public Date parse(String toParse) {
        Date result = super.parse(toParse);

        if (result != null) {
            // the six digits are microseconds, which the format reads as milliseconds
            long microseconds = Long.parseLong(toParse.substring(20, 26));
            // For fraction 123456, the parse added 123456 ms; subtracting that and adding 123
            // keeps 123 ms and drops the remaining 456 microseconds.
            result = new Date(new java.util.Date(result.getTimeInMillis() - microseconds + microseconds / 1000));
        }

        return result;
    }

}
