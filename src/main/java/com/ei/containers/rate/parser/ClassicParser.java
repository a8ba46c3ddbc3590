/*
 * Turns a rate string into a Rate after normalising a trailing percent sign, comma decimals and
 * plus signs. It returns null for null, empty or non-numeric input.
 */
package com.ei.containers.rate.parser;

import com.ei.containers.Rate;
import com.ei.containers.common.Parser;

public class ClassicParser implements Parser<Rate> {

    public Rate parse(String toParse) {
        Rate result = null;

        if (toParse != null && !"".equals(toParse)) {
            if (toParse.endsWith("%")) {
                // For example, "+3,5 %" becomes "+3,5" here, then "3.5" after the next two steps.
                toParse = toParse.replace("%", "").trim();
            }

            if (toParse.contains(",")) {
                toParse = toParse.replaceAll(",", ".");
            }

            toParse = toParse.replace("+", "");

            try {
                double tmp = Double.valueOf(toParse);
                result = new Rate(tmp);

            } catch (NumberFormatException e) {
                result = null;

            }

        }

        return result;
    }

}
