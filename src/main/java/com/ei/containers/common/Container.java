/*
 * Base for values that render themselves through a Formatter; the one-argument form passes an
 * empty parameter array.
 */
package com.ei.containers.common;

public abstract class Container {

	public String format(final Formatter formatter, final String... formatParameters) {
		return formatter.format(this, formatParameters);
	}

	public String format(final Formatter formatter) {
		return format(formatter, new String[]{});
	}
}
