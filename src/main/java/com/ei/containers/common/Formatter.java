/*
 * Turns an object into text, guided by optional string parameters.
 */
package com.ei.containers.common;

public interface Formatter {
	String format(Object object, String... formatParameters);
}
