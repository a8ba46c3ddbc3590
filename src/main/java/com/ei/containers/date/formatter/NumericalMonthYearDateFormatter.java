/*
 * Renders a Date container as a two-digit month directly followed by a four-digit year (pattern
 * "MMyyyy"), six digits with no separator, in EIApplication's locale; non-Date input yields null.
 */
package com.ei.containers.date.formatter;

import com.ei.EIApplication;
import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

import java.text.SimpleDateFormat;

public class NumericalMonthYearDateFormatter implements Formatter{

	@Override
	public String format(final Object object, final String... formatParameters) {
		if (object instanceof Date) {
			final Date currentDate = (Date) object;
			final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMyyyy",
					EIApplication.getLocale());
			return simpleDateFormat.format(currentDate.getDate());
		}
		return null;
	}
}
