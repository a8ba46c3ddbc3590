/*
 * Base for fixed-pattern date parsers: subclasses supply a SimpleDateFormat pattern and may switch
 * to UTC, and parse turns a matching string into a Date or returns null.
 */
package com.ei.containers.date.parser;

import com.ei.EIApplication;
import com.ei.containers.Date;
import com.ei.containers.common.Parser;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public abstract class DateParser implements Parser<Date> {

    public boolean parseInUTC() {
        return false;
    }

    public abstract String getPattern();

    public Date parse(String toParse) {
        Date result = null;

        // The length must equal the pattern with quote marks removed: for example,
        // yyyy-MM-dd'T'HH:mm:ss has 21 characters, so inputs of 19 are accepted.
        if (toParse != null && toParse.length() == getPattern().replace("'", "").length()) {
            SimpleDateFormat sdf = new SimpleDateFormat(getPattern(), EIApplication.getLocale());

            if (parseInUTC()) {
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            }

            // With a ParsePosition, failure returns null instead of throwing.
            java.util.Date tmp = sdf.parse(toParse, new ParsePosition(0));

            if (tmp != null) {
                result = new Date(tmp);
            }
        }

        return result;
    }

}
