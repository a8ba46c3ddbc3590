package com.ei.utils;

public class StringUtils {

    /**
     * @return the text with its first letter in upper case (null stays null).
     */
    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
