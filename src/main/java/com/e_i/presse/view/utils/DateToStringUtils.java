package com.e_i.presse.view.utils;

import com.e_i.presse.core.extensions.DateExtensionKt;
import com.e_i.presse.core.utils.StringUtils;
import com.ei.EIApplication;
import com.ei.utils.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utils class for strings from dates.
 */
public class DateToStringUtils {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance. The locale is
     * read once per thread on first use, so a thread that already holds a format does not see
     * later locale changes.
     */
    private static final ThreadLocal<DateFormat> DATE_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        public DateFormat initialValue() {
            // Formats without setTimeZone use the device default time zone captured at creation.
            return new SimpleDateFormat("dd MMM yyyy", EIApplication.getLocale());
        }
    };

    private static final ThreadLocal<DateFormat> DATE_FORMAT_FULL_MONTH = new ThreadLocal<DateFormat>() {
        @Override
        public DateFormat initialValue() {
            return new SimpleDateFormat("dd MMMM yyyy", EIApplication.getLocale());
        }
    };

    private static final ThreadLocal<DateFormat> DATE_AND_HOUR = new ThreadLocal<DateFormat>() {
        @Override
        public DateFormat initialValue() {
            // The quoted 'à' is literal text. A time of 14:30 renders as "... à 14:30".
            return new SimpleDateFormat("dd MMM yyyy 'à' HH:mm", EIApplication.getLocale());
        }
    };

    private static final ThreadLocal<DateFormat> DAY_DATE_AND_HOUR = new ThreadLocal<DateFormat>() {
        @Override
        public DateFormat initialValue() {
            // 'h' is literal, so 14:30 renders as "14h30".
            return new SimpleDateFormat("dd MMMM yyyy 'à' HH'h'mm", EIApplication.getLocale());
        }
    };

    private static final ThreadLocal<DateFormat> TIME_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        public DateFormat initialValue() {
            return new SimpleDateFormat("HH':'mm", EIApplication.getLocale());
        }
    };

    /**
     * The UTC-pinned formats render the calendar day in UTC. Near midnight they can show a
     * different day than the local-time formats for the same Date.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_WITH_DAY_NAME_UTC_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE d MMMM yyyy", EIApplication.getLocale());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf;
        }
    };

    private static final ThreadLocal<SimpleDateFormat> DATE_WITH_DAY_NAME_NO_YEAR_UTC_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE d MMMM", EIApplication.getLocale());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf;
        }
    };

    private static final ThreadLocal<SimpleDateFormat> LIGHT_DATE_UTC_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            // This instance is used both to format and to parse, so both directions work in UTC.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", EIApplication.getLocale());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf;
        }
    };

    private static final ThreadLocal<DateFormat> LIGHT_DATE_WITH_DAY_NAME_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        public DateFormat initialValue() {
            // EE gives the abbreviated day name. Unlike its neighbours, this format uses the
            // device time zone, not UTC.
            return new SimpleDateFormat("EE dd/MM/yyyy", EIApplication.getLocale());
        }
    };

    private static final ThreadLocal<SimpleDateFormat> DATE_WITH_MONTH_NAME_AND_YEAR_UTC_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", EIApplication.getLocale());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf;
        }
    };

    private static final ThreadLocal<SimpleDateFormat> COMPACT_DATE_UTC_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            // The output is always eight digits, year first, so it sorts lexically in date order.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", EIApplication.getLocale());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf;
        }
    };

    private static final ThreadLocal<SimpleDateFormat> COMPACT_DATE_UTC_FORMAT_WITH_SLASH = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", EIApplication.getLocale());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf;
        }
    };


    //region PUBLIC METHODS

    /**
     * Retrieve a string with the format "HH:mm" if the date is the same day than now
     * or retrieve a string with the format "dd MMM yyyy" otherwise.
     * @param date The date to convert in string.
     * @return Return the date as a string.
     */
    public static String getDateStringWithRelativeTimeFromNow(Date date){
        if(date!=null){
            // Compared against the current moment: dates from today show only the time, and any
            // other day shows a date without the time.
            if(DateExtensionKt._isSameDay(date,new Date())){
                return TIME_FORMAT.get().format(date);
            }else{
                return DATE_FORMAT.get().format(date);
            }
        }
        // A null date gives an empty string. The other format methods pass null on to
        // DateFormat.format, which throws, so their callers must not pass null.
        return "";
    }

    /**
     * Parse String date to date with simple format : "dd/MM/yyyy".
     * @param dateAsStringUTC the date as string.
     * @return Return the date parsed.
     */
    public static Date parseLightDateUtcFormat(String dateAsStringUTC){
        // SimpleDateFormat is lenient by default, so a day 32 rolls into the next month instead of
        // failing. Trailing text after a valid date is ignored.
        final DateFormat dateFormat = LIGHT_DATE_UTC_FORMAT.get();
        if(!StringUtils.isEmpty(dateAsStringUTC) && dateFormat!=null)
            try{
                return dateFormat.parse(dateAsStringUTC);
            }catch (final ParseException parseException){
                // Unparseable input is logged and gives null, the same as empty input.
                Log.e("Date not matching format: " + dateAsStringUTC + " with exception: " + parseException.getMessage());
            }
        return null;
    }

    /**
     * Format date to format "yyyyMMdd"
     * @param date the date.
     * @return Return a string with the format "yyyyMMdd".
     */
    public static String getCompactDateUtcFormat(Date date){
        return COMPACT_DATE_UTC_FORMAT.get().format(date);
    }

    /**
     * Format date to format "yyyy/MM/dd"
     * @param date the date.
     * @return Return a string with the format "yyyy/MM/dd".
     */
    public static String getCompactDateUtcWithSlashFormat(Date date){
        return COMPACT_DATE_UTC_FORMAT_WITH_SLASH.get().format(date);
    }

    /**
     * Retrieve a string with the format "dd MMM yyyy".
     * @param date The date to convert in string.
     * @return Return the date as a string.
     */
    public static String getDateString(Date date){
        return DATE_FORMAT.get().format(date);
    }

    /**
     * Retrieve a string with the format "dd MMMM yyyy à HH'h'mm".
     * @param date The date to convert in string.
     * @return Return the date as a string.
     */
    public static String getDateWithDayMonthDayAndHour(Date date){
        return DAY_DATE_AND_HOUR.get().format(date);
    }

    /**
     * Retrieve a string with the format "EEEE d MMMM".
     * @param date The date to convert in string.
     * @return Return the date as a string.
     */
    public static String getDateWithDayNameNoYearUtcFormat(Date date){
        return DATE_WITH_DAY_NAME_NO_YEAR_UTC_FORMAT.get().format(date);
    }

    /**
     * Retrieve a string with the format "EEEE d MMMM yyyy".
     * @param date The date to convert in string.
     * @return Return the date as a string.
     */
    public static String getDateWithDayNameUtcFormat(Date date){
        return DATE_WITH_DAY_NAME_UTC_FORMAT.get().format(date);
    }

    /**
     * Retrieve a string with the format "dd MMMM yyyy".
     * @param date The date to convert in string.
     * @return Return the date as a string.
     */
    public static String getDateWithMonth(Date date){
        return DATE_FORMAT_FULL_MONTH.get().format(date);
    }

    /**
     * Retrieve a string with the format "dd MMM yyyy à HH:mm".
     * @param date The date to convert in string.
     * @return Return the date as a string.
     */
    public static String getDateWithMonthDayAndHour(Date date){
        return DATE_AND_HOUR.get().format(date);
    }

    /**
     * Retrieve a string with the format "dd/MM/yyyy" in UTC.
     * @param date The date to convert in string.
     * @return Return the date as a string.
     */
    public static String getLightDateUtcFormat(Date date){
        return LIGHT_DATE_UTC_FORMAT.get().format(date);
    }

    /**
     * Retrieve a string with the format "EE dd/MM/yyyy".
     * @param date The date to convert in string.
     * @return Return the date as a string.
     */
    public static String getLightDateWithDayNameFormat(Date date){
        return LIGHT_DATE_WITH_DAY_NAME_FORMAT.get().format(date);
    }

    /**
     * Retrieve a string with the format "MMMM yyyy".
     * @param date The date to convert in string.
     * @return Return the date as a string.
     */
    public static String getMonthNameAndYear(Date date) {
        return DATE_WITH_MONTH_NAME_AND_YEAR_UTC_FORMAT.get().format(date);
    }

    /**
     * Retrieve a string with the format "HH:mm".
     * @param date The date to convert in string.
     * @return Return the date as a string.
     */
    public static String getTimeString(Date date){
        return TIME_FORMAT.get().format(date);
    }
    //endregion
}
