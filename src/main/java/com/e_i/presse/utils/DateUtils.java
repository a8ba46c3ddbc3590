/*
 * Formats a date as month/day/year in UTC, with one SimpleDateFormat per thread since that class
 * is not thread-safe.
 */
package com.e_i.presse.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class DateUtils {

	private static final ThreadLocal<DateFormat> UTC_DATE_FORMAT = new ThreadLocal<DateFormat>() {

		@Override
		public DateFormat initialValue() {
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
			// UTC, so the day shown can differ from the device's local day near midnight.
			format.setTimeZone(TimeZone.getTimeZone("UTC"));

			return format;
		}
	};

    public static String getDateUtcFormat(Date date) {
        DateFormat format = UTC_DATE_FORMAT.get();
        Objects.requireNonNull(format);
        return format.format(date);
    }
}
