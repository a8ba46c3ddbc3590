/*
 * Treats null, empty and whitespace-only strings as empty.
 */
package com.e_i.presse.core.utils;

@Deprecated
public class StringUtils {

    public static boolean isEmpty(String checkString) {
        return checkString == null || checkString.trim().isEmpty();
    }

}
