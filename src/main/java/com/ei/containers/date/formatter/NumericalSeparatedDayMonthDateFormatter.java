/*
 * Renders the day and month of a Date container numerically, without year, through Android's
 * DateUtils from the container's epoch milliseconds. Layout therefore comes from DateUtils rather
 * than Date.getDateSeparator(), and non-Date input yields null.
 */
package com.ei.containers.date.formatter;

import android.text.format.DateUtils;

import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

public class NumericalSeparatedDayMonthDateFormatter implements Formatter {

    @Override
    public String format(final Object object, final String... formatParameters) {
        if (object instanceof Date) {
            return DateUtils.formatDateTime(null, ((Date) object).getTimeInMillis(),
                    DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
        }
        return null;
    }

}
