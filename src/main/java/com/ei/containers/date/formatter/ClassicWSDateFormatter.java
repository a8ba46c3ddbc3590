/*
 * Renders a Date container as fourteen digits with no separators: year, month, day, 24-hour hour,
 * minute and second. The English locale keeps this layout independent of the app locale, and
 * non-Date input yields null.
 */
package com.ei.containers.date.formatter;

import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ClassicWSDateFormatter implements Formatter{

    @Override
    public String format(final Object object, final String... formatParameters) {
        if (object instanceof Date) {
            final Date currentDate = (Date) object;
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            return simpleDateFormat.format(currentDate.getDate());
        }
        return null;
    }
}
