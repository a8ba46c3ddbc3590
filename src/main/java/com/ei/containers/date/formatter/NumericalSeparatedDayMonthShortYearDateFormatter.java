/*
 * Keeps the parent's ordered, separated layout but shortens the year part to two digits by
 * overriding getYearFormat.
 */
package com.ei.containers.date.formatter;

import com.ei.EIApplication;

import java.text.SimpleDateFormat;

public class NumericalSeparatedDayMonthShortYearDateFormatter extends NumericalSeparatedDayMonthYearDateFormatter {

    private final SimpleDateFormat yy = new SimpleDateFormat("yy", EIApplication.getLocale());

    @Override
    public SimpleDateFormat getYearFormat() {
        return yy;
    }
}
