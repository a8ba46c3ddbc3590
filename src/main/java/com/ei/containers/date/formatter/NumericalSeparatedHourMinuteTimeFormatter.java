/*
 * Renders the time of a Date container as a two-digit 24-hour hour and a two-digit minute, joined
 * by the first format parameter, in EIApplication's locale.
 */
package com.ei.containers.date.formatter;

import com.ei.EIApplication;
import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class NumericalSeparatedHourMinuteTimeFormatter implements Formatter{

	@Override
	public String format(final Object object, final String... formatParameters) {
		if (object instanceof Date) {
			// Without a parameter, or with a null array, the separator stays empty, so the result
			// is four digits such as 0930; extra parameters are ignored.
			String separator = "";
			if (formatParameters != null && formatParameters.length >= 1) {
				separator =  formatParameters[0];
			}
			final Date currentDate = (Date) object;
			final DateFormat simpleDateFormatHH = new SimpleDateFormat("HH", EIApplication.getLocale());
			final DateFormat simpleDateFormatmm = new SimpleDateFormat("mm", EIApplication.getLocale());
			return simpleDateFormatHH.format(currentDate.getDate()) + separator + simpleDateFormatmm.format(currentDate.getDate());
		}
		return null;
	}
	
}
