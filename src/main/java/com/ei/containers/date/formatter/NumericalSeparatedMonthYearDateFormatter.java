/*
 * Renders a Date container as a two-digit month and a four-digit year in the order the device's
 * date settings give, joined by Date.getDateSeparator(); non-Date input yields null.
 */
package com.ei.containers.date.formatter;

import android.content.Context;
import android.text.format.DateFormat;

import com.ei.EIApplication;
import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

import java.text.SimpleDateFormat;

public class NumericalSeparatedMonthYearDateFormatter implements Formatter{
	
	private final SimpleDateFormat yy = new SimpleDateFormat("yyyy", EIApplication.getLocale());
	private final SimpleDateFormat MM = new SimpleDateFormat("MM", EIApplication.getLocale());
	
	@Override
	public String format(final Object object, final String... formatParameters) {
		
		if (object instanceof Date) {
			final Date currentDate = (Date) object;
			final Context context = EIApplication.getResourcesContext();
			char[] orderPattern;
			try {
				orderPattern = DateFormat.getDateFormatOrder(context);
			} catch(final IllegalArgumentException exception) {
				// Fallback order when the platform's date order cannot be read: month, then year.
				orderPattern = new char[]{'M','y'};
			}
			String result = "";
			// Only 'M' and 'y' produce output, and a 'd' in the device order is skipped, so order
			// d, M, y with "." gives MM.yyyy.
			for (final char elt : orderPattern) {
				if ( elt == 'M' ) {
					if (result.length() != 0) {
						result += Date.getDateSeparator();
					}
					result += MM.format(currentDate.getDate());
				} else if (elt == 'y') {
					if (result.length() != 0) {
						result += Date.getDateSeparator();
					}
					result += yy.format(currentDate.getDate());
				}
			}
			return result;
		}
		return null;
	}

}
