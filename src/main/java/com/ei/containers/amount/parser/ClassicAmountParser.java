/*
 * Parses text such as "+1 234,50 USD" into an Amount. A trailing three-letter code is split off as
 * the currency. The rest has its plus signs and whitespace removed, its commas turned into dots,
 * and is read as a double. Null, blank or unreadable input yields null instead of an exception.
 */
package com.ei.containers.amount.parser;

import com.ei.containers.Amount;
import com.ei.containers.common.Parser;

public class ClassicAmountParser implements Parser<Amount>{

	protected static final int CURRENCY_LENGTH = 3;
	
	public static double getAmountValue(String source, boolean currencyPresent) throws NumberFormatException{
		double result = 0;
		if (currencyPresent) {
			// Drops the three currency letters; the caller decides this with haveCurrency.
			source = source.substring(0, source.length() - CURRENCY_LENGTH);
		}
		source = source.replace("+", "");
		source = source.replaceAll("\\s", "");
		// The comma becomes the decimal point, so "1 234,50" ends as "1234.50", i.e. 1234.5;
		// "1,234.50" becomes "1.234.50" and throws NumberFormatException.
		source = source.replace(",", ".");
		result = Double.valueOf(source);
		return result;
	}
	
	public static boolean haveCurrency(String source) {
		// Currency is seen only when the string has at least three characters and the last three
		// are all letters: "12 USD" gives true, "12" gives false.
		boolean currencyPresent = source.length() >= CURRENCY_LENGTH;
		int cursor;
		if(currencyPresent) {
			cursor = source.length() - CURRENCY_LENGTH;
		} else {
			cursor = 0;
		}
		while (currencyPresent && cursor < source.length()) {
			currencyPresent = Character.isLetter(source.charAt(cursor));
			cursor++;
		}
		return currencyPresent;
	}
	
	@Override
	public Amount parse(String source) {
		String currencyName = null;
		double amountValue = 0;
		if (source != null) {
			source = source.trim();
		}
		if (source == null || "".equals(source)) {
			return null;
		}
		boolean currencyPresent = haveCurrency(source);
		try {
			amountValue = getAmountValue(source, currencyPresent);
			if (currencyPresent) {
				currencyName = getCurrency(source);
			}
			
		} catch (NumberFormatException occurredException) {
			// Both failures make parse return null rather than propagate.
			return null;
		} catch (StringIndexOutOfBoundsException occurredException) {
			return null;
		}
		return new Amount(amountValue, currencyName);
	}

	public static String getCurrency(String source) throws NumberFormatException {
			return source.substring(source.length() - CURRENCY_LENGTH);
	}
}
