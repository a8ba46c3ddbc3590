/*
 * Renders only the time of a Date container, in DateFormat's SHORT time style for the JVM default
 * locale, so 12- or 24-hour display follows that locale; non-Date input yields null.
 */
package com.ei.containers.date.formatter;

import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

import java.text.DateFormat;

public class NumericalHourMinuteTimeFormatter implements Formatter{

    @Override
    public String format(final Object object, final String... formatParameters) {
        if (object instanceof Date) {
            final Date currentDate = (Date) object;
            final DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
            return dateFormat.format(currentDate.getDate());
        }
        return null;
    }

}
