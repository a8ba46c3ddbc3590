/*
 * Renders a Date container in DateFormat's LONG date style for EIApplication's locale, so word
 * order and month names follow that locale; any other object yields null.
 */
package com.ei.containers.date.formatter;

import com.ei.EIApplication;
import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

import java.text.DateFormat;

public class LiteralDayMonthYearDateFormatter implements Formatter{

    @Override
    public String format(final Object object, final String... formatParameters) {
        if (object instanceof Date) {
            final Date currentDate = (Date) object;
            final DateFormat format = DateFormat.getDateInstance(DateFormat.LONG, EIApplication.getLocale());
            return format.format(currentDate.getDate());
        }
        return null;
    }
}
