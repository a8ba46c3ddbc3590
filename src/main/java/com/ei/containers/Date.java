/*
 * Wraps a java.util.Date in a Container. Strings become dates through a static, ordered list of
 * parsers, and dates become text through SimpleDateFormat patterns or shared Formatter instances.
 * parse walks the parser list in order and returns the first non-null result, so list order
 * decides which format wins when several could match. The parser list is static and shared by
 * every caller. setParser, setParsers and addParser each snapshot it before changing it, so
 * restoreParsers can bring back the previous list. format(Formatter) swaps some formatters for
 * mapped replacements when accessibility is enabled, and static helpers compute period start dates
 * from the current calendar.
 */
package com.ei.containers;

import android.annotation.SuppressLint;

import com.ei.EIApplication;
import com.ei.containers.common.Container;
import com.ei.containers.common.Formatter;
import com.ei.containers.common.Parser;
import com.ei.containers.date.formatter.ClassicWSDateFormatter;
import com.ei.containers.date.formatter.LiteralDayMonthDateFormatter;
import com.ei.containers.date.formatter.LiteralDayMonthYearButCurrentWithTodayDateFormatter;
import com.ei.containers.date.formatter.LiteralDayMonthYearDateFormatter;
import com.ei.containers.date.formatter.LiteralFullDateFormatter;
import com.ei.containers.date.formatter.LiteralFullDateWithoutYearIfCurrentDateFormatter;
import com.ei.containers.date.formatter.LiteralMonthShortYearDateFormatter;
import com.ei.containers.date.formatter.LiteralMonthYearDateFormatter;
import com.ei.containers.date.formatter.LiteralWithTodayYesterdayDayMonthDateFormatter;
import com.ei.containers.date.formatter.LiteralWithTodayYesterdayFullDateFormatter;
import com.ei.containers.date.formatter.NumericalHourMinuteSecondTimeFormatter;
import com.ei.containers.date.formatter.NumericalHourMinuteTimeFormatter;
import com.ei.containers.date.formatter.NumericalMonthYearDateFormatter;
import com.ei.containers.date.formatter.NumericalSeparatedDayMonthDateFormatter;
import com.ei.containers.date.formatter.NumericalSeparatedDayMonthShortYearDateFormatter;
import com.ei.containers.date.formatter.NumericalSeparatedDayMonthYearDateFormatter;
import com.ei.containers.date.formatter.NumericalSeparatedHourMinuteTimeFormatter;
import com.ei.containers.date.formatter.NumericalSeparatedMonthShortYearDateFormatter;
import com.ei.containers.date.formatter.NumericalSeparatedMonthYearDateFormatter;
import com.ei.containers.date.formatter.NumericalYearDateFormatter;
import com.ei.containers.date.formatter.ShortDashedWSDateFormatter;
import com.ei.containers.date.formatter.ShortWSDateFormatter;
import com.ei.containers.date.parser.DDMMYYYYHHmmssParser;
import com.ei.containers.date.parser.HHmmParser;
import com.ei.containers.date.parser.HHmmssParser;
import com.ei.containers.date.parser.MMDDSeparatorPointParser;
import com.ei.containers.date.parser.MMDDSeparatorSlashParser;
import com.ei.containers.date.parser.YYYYMMDDHHmmssParser;
import com.ei.containers.date.parser.YYYYMMDDParser;
import com.ei.containers.date.parser.YYYYMMDDSeparatorParser;
import com.ei.containers.date.parser.YYYYMMDDSeparatorPointParser;
import com.ei.containers.date.parser.YYYYMMDDSeparatorSlashParser;
import com.ei.containers.date.parser.YYYYMMDDTHHmmssParser;
import com.ei.containers.date.parser.YYYYMMDDTHHmmssSSSSSSZParser;
import com.ei.containers.date.parser.YYYYMMParser;
import com.ei.containers.date.parser.YYYYMMddSpaceHHmmssParser;
import com.ei.utils.AccessibilityUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

public class Date extends Container implements Serializable {

    /**
     * The String format methods and toString(String) return null when this is null, while
     * getTimeInMillis and fromUTCToTimeZone dereference it directly.
     */
    private java.util.Date date = null;

    /**
     * Static and shared by every instance, and only assigned through setToday.
     */
    private static java.util.Date today;

    /**
     * Ordered list that parse tries from first to last, so an earlier parser wins over a later one
     * that would also accept the same text.
     */
    private static ArrayList<Parser<Date>> parsers = new ArrayList<>();

    /**
     * Copy of parsers taken before each change, which restoreParsers puts back.
     */
    private static ArrayList<Parser<Date>> backupParsers = new ArrayList<>();

    /**
     * These instances are the defaults registered in the static block; insertParser compares by
     * class, so adding another instance of one of these classes is ignored.
     */
    private static final Parser<Date> HHmmParser = new HHmmParser();

    private static final Parser<Date> HHmmssParser = new HHmmssParser();

    private static final Parser<Date> YYYYMMDDParser = new YYYYMMDDParser();

    private static final Parser<Date> YYYYMMDDSeparatorParser = new YYYYMMDDSeparatorParser();

    private static final Parser<Date> YYYYMMDDSeparatorSlashParser = new YYYYMMDDSeparatorSlashParser();

    private static final Parser<Date> YYYYMMDDSeparatorPointParser = new YYYYMMDDSeparatorPointParser();

    private static final Parser<Date> YYYYMMDDHHmmssParser = new YYYYMMDDHHmmssParser();

    private static final Parser<Date> YYYYMMDDTHHmmssParser = new YYYYMMDDTHHmmssParser();

    private static final Parser<Date> DDMMYYYYHHmmssParser = new DDMMYYYYHHmmssParser();

    private static final Parser<Date> YYYYMMParser = new YYYYMMParser();

    private static final Parser<Date> YYYYMMDDTHHmmssSSSSSSZ = new YYYYMMDDTHHmmssSSSSSSZParser();

    private static final Parser<Date> YYYYMMddSpaceHHmmss = new YYYYMMddSpaceHHmmssParser();

    private static final Parser<Date> MMDDSeparatorSlashParser = new MMDDSeparatorSlashParser();

    private static final Parser<Date> MMDDSeparatorPointParser = new MMDDSeparatorPointParser();

    public static final Formatter CLASSIC_WS_DATE_FORMATTER = new ClassicWSDateFormatter();

    public static final Formatter SHORT_WS_DATE_FORMATTER = new ShortWSDateFormatter();

    public static final Formatter SHORT_DASHED_WS_DATE_FORMATTER = new ShortDashedWSDateFormatter();

    public static final Formatter LITTERAL_FULL_DATE_FORMATTER = new LiteralFullDateFormatter();

    /**
     * Receives the value today holds when the class is initialized; a later setToday call
     * reassigns the static field, not the reference this formatter already holds.
     */
    public static final Formatter LITERAL_WITH_TODAY_YESTERDAY_FULL_DATE_FORMATTER = new LiteralWithTodayYesterdayFullDateFormatter(today);

    public static final Formatter LITERAL_MONTH_YEAR_DATE_FORMATTER = new LiteralMonthYearDateFormatter();

    public static final Formatter LITERAL_MONTH_SHORT_YEAR_DATE_FORMATTER = new LiteralMonthShortYearDateFormatter();

    public static final Formatter LITERAL_DAY_MONTH_DATE_FORMATTER = new LiteralDayMonthDateFormatter();

    public static final Formatter LITERAL_DAY_MONTH_YEAR_DATE_FORMATTER = new LiteralDayMonthYearDateFormatter();

    public static final Formatter LITERAL_DAY_MONTH_YEAR_BUT_CURRENT_WITH_TODAY_DATE_FORMATTER = new LiteralDayMonthYearButCurrentWithTodayDateFormatter();

    public static final Formatter LITERAL_FULL_DATE_WITHOUT_YEAR_IF_CURRENT_FORMATTER = new LiteralFullDateWithoutYearIfCurrentDateFormatter();

    public static final Formatter LITERAL_WITH_TODAY_YESTERDAY_MONTH_YEAR_DATE_FORMATTER = new LiteralWithTodayYesterdayDayMonthDateFormatter(today);

    public static final Formatter NUMERICAL_SEPARATED_DAY_MONTH_YEAR_DATE_FORMATTER = new NumericalSeparatedDayMonthYearDateFormatter();

    public static final Formatter NUMERICAL_SEPARATED_DAY_MONTH_SHORT_YEAR_DATE_FORMATTER = new NumericalSeparatedDayMonthShortYearDateFormatter();

    public static final Formatter NUMERICAL_SEPARATED_DAY_MONTH_DATE_FORMATTER = new NumericalSeparatedDayMonthDateFormatter();

    public static final Formatter NUMERICAL_SEPARATED_MONTH_YEAR_DATE_FORMATTER = new NumericalSeparatedMonthYearDateFormatter();

    public static final Formatter NUMERICAL_SEPARATED_MONTH_SHORT_YEAR_DATE_FORMATTER = new NumericalSeparatedMonthShortYearDateFormatter();

    public static final Formatter NUMERICAL_MONTH_YEAR_DATE_FORMATTER = new NumericalMonthYearDateFormatter();

    public static final Formatter NUMERICAL_YEAR_DATE_FORMATTER = new NumericalYearDateFormatter();

    public static final Formatter NUMERICAL_HOUR_MINUTE_SECOND_TIME_FORMATTER = new NumericalHourMinuteSecondTimeFormatter();

    public static final Formatter NUMERICAL_HOUR_MINUTE_TIME_FORMATTER = new NumericalHourMinuteTimeFormatter();

    public static final Formatter NUMERICAL_SEPARATED_HOUR_MINUTE_TIME_FORMATTER = new NumericalSeparatedHourMinuteTimeFormatter();

    /**
     * Looked up with the exact formatter passed to format(Formatter); a key found here is replaced
     * by its value only while accessibility is enabled.
     */
    private static Map<Formatter, Formatter> a11yReplacementFormatter = new HashMap<>();

    static {
        // Registration order is matching order: YYYYMMParser is tried first and
        // MMDDSeparatorPointParser last.
        parsers.add(YYYYMMParser);
        parsers.add(HHmmParser);
        parsers.add(HHmmssParser);
        parsers.add(YYYYMMDDParser);
        parsers.add(YYYYMMDDSeparatorParser);
        parsers.add(YYYYMMDDSeparatorSlashParser);
        parsers.add(YYYYMMDDSeparatorPointParser);
        parsers.add(MMDDSeparatorSlashParser);
        parsers.add(YYYYMMDDHHmmssParser);
        parsers.add(YYYYMMDDTHHmmssParser);
        parsers.add(DDMMYYYYHHmmssParser);
        parsers.add(YYYYMMDDTHHmmssSSSSSSZ);
        parsers.add(YYYYMMddSpaceHHmmss);
        parsers.add(MMDDSeparatorPointParser);

        // For example, NUMERICAL_SEPARATED_DAY_MONTH_SHORT_YEAR_DATE_FORMATTER is served as
        // LITERAL_DAY_MONTH_YEAR_DATE_FORMATTER under accessibility.
        a11yReplacementFormatter.put(LITERAL_MONTH_SHORT_YEAR_DATE_FORMATTER, LITERAL_MONTH_YEAR_DATE_FORMATTER);
        a11yReplacementFormatter.put(NUMERICAL_SEPARATED_DAY_MONTH_YEAR_DATE_FORMATTER, LITERAL_DAY_MONTH_YEAR_DATE_FORMATTER);
        a11yReplacementFormatter.put(NUMERICAL_SEPARATED_DAY_MONTH_SHORT_YEAR_DATE_FORMATTER, LITERAL_DAY_MONTH_YEAR_DATE_FORMATTER);
        a11yReplacementFormatter.put(NUMERICAL_SEPARATED_DAY_MONTH_DATE_FORMATTER, LITERAL_DAY_MONTH_DATE_FORMATTER);
        a11yReplacementFormatter.put(NUMERICAL_SEPARATED_MONTH_YEAR_DATE_FORMATTER, LITERAL_MONTH_YEAR_DATE_FORMATTER);
        a11yReplacementFormatter.put(NUMERICAL_SEPARATED_MONTH_SHORT_YEAR_DATE_FORMATTER, LITERAL_MONTH_YEAR_DATE_FORMATTER);
    }

    /**
     * Captures the current instant.
     */
    public Date() {
        this.date = new java.util.Date();
    }

    public Date(java.util.Date date) {
        this.date = date;
    }

    public Date(long dateInMilliseconds) {
        this.date = new java.util.Date(dateInMilliseconds);
    }

    /**
     * Calendar.getTime returns a new Date, so later changes to the calendar do not affect this
     * instance.
     */
    public Date(Calendar calendarDate) {
        this.date = calendarDate.getTime();
    }

    public java.util.Date getDate() {
        return date;
    }

    public long getTimeInMillis() {
        return this.date.getTime();
    }

    /**
     * Uses the application locale and the default time zone of SimpleDateFormat.
     */
    public String format(String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern, EIApplication.getLocale()).format(date);
    }

    /**
     * Same as format(String), but the pattern is rendered in the given time zone instead of the
     * default one.
     */
    public String format(String pattern, TimeZone timeZone) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, EIApplication.getLocale());
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(date);
    }

    /**
     * Format a {@link Container} with a {@link Formatter}
     *
     * @param formatter formatter instance
     * @return formatted string
     */
    @Override
    public String format(Formatter formatter) {
        // Only this overload applies the accessibility replacement; formatWithTimeZone calls the
        // formatter directly and keeps the formatter it was given.
        if (AccessibilityUtils.INSTANCE.isEnabled() && a11yReplacementFormatter.containsKey(formatter)) {
            formatter = a11yReplacementFormatter.get(formatter);
        }

        return super.format(formatter);
    }

    /**
     * Renders the stored instant as UTC wall-clock time.
     */
    public String formatUTC(String pattern) {
        return format(pattern, TimeZone.getTimeZone("UTC"));
    }

    public String formatWithTimeZone(TimeZone timeZone, Formatter formatter) {
        // Passing null for the varargs parameter hands the formatter a null array, not an empty
        // one.
        return formatWithTimeZone(timeZone, formatter, null);
    }

    public String formatWithTimeZone(Formatter formatter) {
        return formatWithTimeZone(null, formatter, null);
    }

    public String formatWithTimeZone(Formatter formatter, String... params) {
        return formatWithTimeZone(null, formatter, params);
    }

    /**
     * The formatter receives a shifted copy from fromUTCToTimeZone, with a null zone meaning the
     * default zone.
     */
    public String formatWithTimeZone(TimeZone timeZone, Formatter formatter, String... params) {
        return formatter.format(fromUTCToTimeZone(timeZone), params);
    }

    public Date fromUTCToTimeZone() {
        return fromUTCToTimeZone(null);
    }

    /**
     * Treats the stored instant as UTC wall time and moves it by the zone's offset at that
     * instant, daylight saving included. For example, 12:00 UTC with an offset of 3600000 ms gains
     * 3600 seconds and becomes 13:00. A new Date is returned and this one is unchanged.
     */
    public Date fromUTCToTimeZone(TimeZone timeZone) {
        TimeZone consideredTimeZone;
        if (timeZone != null) {
            consideredTimeZone = timeZone;
        } else {
            consideredTimeZone = TimeZone.getDefault();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDate());
        // getOffset is in milliseconds; integer division turns it into whole seconds for
        // Calendar.add.
        calendar.add(Calendar.SECOND, (consideredTimeZone.getOffset(getDate().getTime())) / 1000);
        return new Date(calendar.getTime());
    }

    /**
     * Behaves exactly like format(String).
     */
    @Deprecated
    public String toString(String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern, EIApplication.getLocale()).format(date);
    }

    @Nullable
    public static Date parse(String date) {

        // Returns null when no parser accepts the text, including when the list is empty.
        for (Parser<Date> parser : parsers) {

            Date dateFormat = parser.parse(date);

            if (dateFormat != null) {
                return dateFormat;
            }
        }

        return null;
    }

    /**
     * return the date separator used in the actual locale
     *
     * @return the separator used
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDateSeparator() {
        // The default pattern comes from the default locale; for example "dd/MM/yy HH:mm" yields
        // "/" because it is the first character outside the class below.
        SimpleDateFormat sdf = new SimpleDateFormat();

        String pattern = sdf.toPattern();

        // \w covers ASCII letters, digits and underscore, so any other character, including a
        // space, counts as a separator.
        Pattern separatorPattern = Pattern.compile("[^\\w]");

        Matcher m = separatorPattern.matcher(pattern);

        if (m.find()) {
            return m.group(0);
        }

        // Used when the pattern has no such character.
        return "/";
    }

    @Nullable
    public static Date parse(String value, String pattern) {

        // The current time set here is overwritten by a successful parse; on failure the method
        // returns null instead.
        Date date = new Date();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, EIApplication.getLocale());

        try {

            // DateFormat.parse(String) reads from the start of the text and may leave trailing
            // characters unused. SimpleDateFormat is lenient by default, so out-of-range fields
            // roll over.
            date.date = simpleDateFormat.parse(value);

            return date;

        } catch (ParseException e) {
            return null;
        }
    }

    public String getFullDate() {

        // Passes null as the formatter arguments.
        return LITTERAL_FULL_DATE_FORMATTER.format(this, null);
    }

    /**
     * Goes back 31 days from now and keeps the current time of day.
     */
    public static java.util.Date last31Days() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -31);

        return calendar.getTime();
    }

    /**
     * Goes back three months, then moves to the month's first day with the time of day kept. For
     * example, 31 May 10:30 becomes 28 or 29 Feb after the month step, then 1 Feb 10:30.
     */
    public static java.util.Date last3Months() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -3);
        calendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_MONTH));

        return calendar.getTime();
    }

    /**
     * Same steps as last3Months with six months.
     */
    public static java.util.Date last6Months() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -6);
        calendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_MONTH));

        return calendar.getTime();
    }

    /**
     * Same steps as last3Months with twelve months, which gives the first day of the same month
     * one year earlier.
     */
    public static java.util.Date last12Months() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -12);
        calendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_MONTH));

        return calendar.getTime();
    }

    /**
     * First day of the current month at the current time of day.
     */
    public static java.util.Date beginMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_MONTH));

        return calendar.getTime();
    }

    /**
     * clear empties the current list object in place, which may be a list a caller passed to
     * setParsers; the backup is an earlier copy and is unaffected.
     */
    public static void setParser(Parser<Date> parser) {
        saveParsers();
        parsers.clear();
        parsers.add(parser);
    }

    /**
     * Installs the caller's list itself, not a copy, so later changes to it change parsing. With
     * null, the current list stays but the backup is still overwritten.
     */
    public static void setParsers(ArrayList<Parser<Date>> parsers) {
        saveParsers();

        if (parsers != null) {
            Date.parsers = parsers;
        }
    }

    /**
     * Iterates from the end because each insert goes to the front. For example, [A, B] added to
     * [X] gives [B, X] and then [A, B, X], keeping the given order ahead of existing parsers.
     */
    public static void addParser(ArrayList<Parser<Date>> parsers) {
        saveParsers();

        if (parsers != null) {
            for (int i = parsers.size() - 1; i >= 0; i--) {
                insertParser(parsers.get(i));
            }
        }
    }

    public static void addParser(Parser<Date> parser) {
        saveParsers();
        insertParser(parser);
    }

    /**
     * A parser whose class is already present is ignored even if it is configured differently;
     * otherwise it goes to index 0 and is tried first.
     */
    private static void insertParser(Parser<Date> parser) {
        for (Parser<Date> parserTmp : parsers) {
            if (parserTmp.getClass().equals(parser.getClass())) {
                return;
            }
        }
        parsers.add(0,parser);
    }

    /**
     * Holds only one level, so restoreParsers undoes only the most recent change.
     */
    private static void saveParsers() {
        backupParsers = new ArrayList<>(parsers);
    }

    /**
     * Assigns the backup list itself; a second call with no change in between has no further
     * effect.
     */
    public static void restoreParsers() {
        parsers = backupParsers;
    }

    public static void setToday(java.util.Date today) {
        Date.today = today;
    }

    /**
     * Compares year and day of year in the default time zone, so 23:30 and 00:10 on the next day
     * are different days. Returns false if either argument is null.
     */
    public static boolean areDatesTheSameDay(Date date1, Date date2) {
        boolean res = false;
        if (date1 != null && date2 != null) {
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            cal1.setTime(date1.getDate());
            cal2.setTime(date2.getDate());
            res =  (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
        }
        return res;
    }

    /**
     * First day of the current year at the current time of day.
     */
    public static java.util.Date beginYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_YEAR));
        return calendar.getTime();
    }

    /**
     * Two instances are equal when both wrap equal instants or both wrap null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Date other = (Date) obj;
        if (date == null) {
            if (other.getDate() != null)
                return false;
        } else if (!date.equals(other.getDate()))
            return false;
        return true;
    }
}
