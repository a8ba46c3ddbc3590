package com.e_i.presse.storage.database;

import androidx.room.TypeConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Utility class to support translation of List<String> to string format for persisting in a database and vice-versa
 * There are 2 functions
 * - The ListToString function which will translate a List<String> into a single string, appending a comma after each element
 * - The stringToList function which will do the opposite
 * WARNING : Commas and empty spaces do not prefix/suffix the list elements
 */
public class DataCodeConverters
{
	/**
	 * Function which convert a list of string into a String
	 * @param codePostal the list of strings to convert
	 * @return The string representing the input list
	 */
	private static String convertListToString(List<String> codePostal) {
		StringBuilder sb = new StringBuilder();

		for (String s : codePostal
		) {
			sb.append(s);
			// A comma follows every element, including the last. For example, ["a","b"] becomes
			// "a,b,", and an empty list becomes "".
			sb.append(",");
		}

		return sb.toString();
	}

	/**
	 * Function to convert a simple string containing strings separated by commas, ignoring spaces around them
	 * @param codePostal the string to split
	 * @return the list of elements
	 */
	private static List<String> convertStringToList(String codePostal) {
		// split drops trailing empty strings, so "a,b," gives ["a","b"]. Empty elements at the end
		// do not survive a round trip: ["a",""] is stored as "a,," and read back as ["a"]. An
		// element containing a comma comes back split. Both results are fixed-size lists.
		List<String> items = codePostal.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(codePostal.split("\\s*,\\s*"));
		return items;
	}

	/**
	 * This function provides the conversion from ROOM db format to a list
	 * @param data the string to be converted
	 * @return the list of elements, empty if data is null
	 */
	@TypeConverter
	public static List<String> stringToList(String data) {
		if (data == null) {
			return Collections.emptyList();
		}
		return convertStringToList(data);
	}

	/**
	 * This function provides the convertion from list to ROOM db format
	 * @param someObjects the list to convert
	 * @return the comma separated string
	 */
	@TypeConverter
	public static String ListToString(List<String >someObjects) {
		// someObjects must not be null, because the loop iterates it directly.
		return convertListToString(someObjects);
	}
}
