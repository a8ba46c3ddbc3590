/*
 * Turns plain or partial text into a complete HTML document for display, converting whitespace to
 * HTML only when no known tag is found and adding whichever of the html and body wrappers are
 * missing.
 */
package com.ei.tools;

import android.annotation.SuppressLint;

import java.util.Locale;

/**
 * Tools to parse strings.
 */

@SuppressLint("DefaultLocale")
public class StringTools {

    public static String htmlParse(String input) {
        String output = input;
        // Null, empty or blank input is returned unchanged.
        if (input != null && !input.trim().equals("")) {
            String tmp = input.toLowerCase();
            if (!containsHtml(tmp)) {
                // "\r\n" is replaced before a lone "\r" so that one line ending gives one break,
                // e.g. "a\tb\r\nc" becomes "a&nbsp;&nbsp;&nbsp;&nbsp;b<br/>c".
                output = input.replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;")
                        .replace("\r\n", "<br/>")
                        .replace("\r", "<br/>")
                        .replace("\n", "<br/>");
            }
            boolean htmlTag = tmp.contains("<html");
            boolean hasBody = tmp.contains("<body");
            // With a body tag but no html tag only the html wrapper is added.
            if (!htmlTag && !hasBody) {
                output = "<html><body>" + output + "</body></html>";
            } else if (!htmlTag) {
                output = "<html>" + output + "</html>";
            }
        }
        return output;
    }

    /**
     * Check if the input string contains HTML.
     * @param input string to check.
     * @return true if there's HTML, else false.
     */
    public static boolean containsHtml(String input) {
        String html_tags[] = {"<html", "<head", "<body", "<div", "<p", "<span", "<a", "<img", "<table", "<ul",
                "<form", "<hr", "<object", "<embed", "<iframe", "<frameset", "<frame", "<pre", "<br"};
        boolean isfound = false;
        for (String tag : html_tags) {
            if (input.toLowerCase(Locale.ENGLISH).contains(tag.toLowerCase(Locale.ENGLISH))) {
                isfound = true;
                break;
            }
        }
        return isfound;
    }
}
