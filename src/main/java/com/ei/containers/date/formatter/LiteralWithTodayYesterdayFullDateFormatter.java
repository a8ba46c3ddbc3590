/*
 * Labels a Date container with caller-supplied words when it falls on the reference day or the day
 * before; otherwise it falls back to the Date's LITTERAL_FULL_DATE_FORMATTER. The reference day is
 * the constructor's Date, or the current time when that is null. Days match by year and
 * day-of-year in the default Calendar time zone.
 */
package com.ei.containers.date.formatter;

import com.ei.containers.common.Formatter;

import java.util.Calendar;
import java.util.Date;

public class LiteralWithTodayYesterdayFullDateFormatter implements Formatter {

    /**
     * May be null; format then uses the moment of each call.
     */
    private final Date today;

    public LiteralWithTodayYesterdayFullDateFormatter(final Date today) {
        this.today = today;
    }

    @Override
    public String format(final Object object, final String... formatParameters) {
        // Needs exactly two parameters, the today label then the yesterday label; any other count,
        // including the empty array from Container.format(formatter), gives null.
        if (formatParameters.length == 2 && object instanceof com.ei.containers.Date) {
            final com.ei.containers.Date currentDate = (com.ei.containers.Date) object;
            final String todayString = formatParameters[0];
            final String yesterdayString = formatParameters[1];
            Date today = this.today;
            if (today == null) {
                today = new Date();
            }
            final Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(today);
            final Calendar calendarYesterday = Calendar.getInstance();
            calendarYesterday.setTime(today);
            // Stepping back from the first day of a year lands on the last day of the previous
            // year, which is why the year is compared as well.
            calendarYesterday.add(Calendar.DAY_OF_YEAR, -1);
            final Calendar calendar2 = Calendar.getInstance();
            final Date other = currentDate.getDate();
            calendar2.setTime(other);
            if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                    && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)) {
                return todayString;
            }
            if (calendarYesterday.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                    && calendarYesterday.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)) {
                return yesterdayString;
            }
            return currentDate.format(com.ei.containers.Date.LITTERAL_FULL_DATE_FORMATTER);

        }
        return null;
    }

}
