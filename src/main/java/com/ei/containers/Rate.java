/*
 * Holds a percentage as a double inside a Container. Text becomes a Rate through a static, ordered
 * list of parsers, and a Rate becomes text through one of three shared Formatter instances. parse
 * tries each registered parser in order and returns the first non-null result. The list is shared
 * by every caller and is snapshotted before each change, so restoreParsers can bring back the
 * previous list. The formatters print two decimals with locale grouping and differ in the " %"
 * suffix and a leading plus sign.
 */
package com.ei.containers;

import com.ei.EIApplication;
import com.ei.containers.common.Container;
import com.ei.containers.common.Formatter;
import com.ei.containers.common.Parser;
import com.ei.containers.rate.parser.ClassicParser;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public class Rate extends Container implements Serializable {

    /**
     * Stored as given and read directly by the formatters.
     */
    protected double rate;

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static Rate instance;

    /**
     * Ordered list tried by parse; the earliest parser returning non-null wins.
     */
    private static ArrayList<Parser<Rate>> parsers = new ArrayList<>();

    private static ArrayList<Parser<Rate>> backupParsers = new ArrayList<>();

    private final static Parser<Rate> classicRateParser = new ClassicParser();

    /**
     * Returns null for anything that is not a Rate, including null. For example, in an English
     * locale 3.456 gives "+3.46 %" and -2 gives "-2.00 %".
     */
    public static final Formatter WITH_PLUS_SIGN_FORMATTER = new Formatter() {
        @Override
        public String format(Object container, String... args) {

            if (container instanceof Rate) {

                Rate rate = (Rate)container;

                DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(EIApplication.getLocale());
                String valueFormatted;

                // The fallback uses Double.toString, which has no grouping and no fixed two
                // decimals.
                if (decimalFormat != null) {

                    // Forces exactly two decimals and groups of three integer digits, with
                    // separators taken from the locale.
                    decimalFormat.applyPattern("##,###,##0.00");

                    valueFormatted = decimalFormat.format(rate.rate) + " %";
                } else {
                    valueFormatted = Double.toString(rate.rate) + " %";
                }

                // Zero counts as positive here, so 0 prints as "+0.00 %".
                if (rate.isPositive()) {
                    valueFormatted = "+" + valueFormatted;
                }

                return valueFormatted;

            } else {

                return null;
            }
        }
    };

    /**
     * Same output as WITH_PLUS_SIGN_FORMATTER without the plus; negative values keep their minus
     * sign.
     */
    public static final Formatter WITHOUT_PLUS_SIGN_FORMATTER = new Formatter() {
        @Override
        public String format(Object container, String... args) {

            if (container instanceof Rate) {

                Rate rate = (Rate)container;

                DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(EIApplication.getLocale());
                String valueFormatted;

                if (decimalFormat != null) {

                    decimalFormat.applyPattern("##,###,##0.00");

                    valueFormatted = decimalFormat.format(rate.rate) + " %";
                } else {
                    valueFormatted = Double.toString(rate.rate) + " %";
                }

                return valueFormatted;

            } else {

                return null;
            }
        }
    };

    static {
        // ClassicParser is the only parser registered by default.
        parsers.add(classicRateParser);
    }

    /**
     * Exact comparison with 0, which also holds for -0.0.
     */
    public boolean isNull() {
        return rate == 0;
    }

    /**
     * Zero counts as positive.
     */
    public boolean isPositive() {
        return rate >= 0;
    }

    /**
     * Zero also counts as negative, so at zero both isPositive and isNegative are true.
     */
    public boolean isNegative() {
        return rate <= 0;
    }

    public Rate() {
        this.rate = 0;
    }

    public Rate(double rate) {
        this.rate = rate;
    }

    /**
     * Returns null when no parser accepts the text or the list is empty.
     */
    @Nullable
    public static Rate parse(String rate) {

        for (Parser<Rate> parser : parsers) {

            Rate rateFormat = parser.parse(rate);

            if (rateFormat != null) {
                return rateFormat;
            }
        }

        return null;
    }

    /**
     * Works like Date.setParser: snapshot first, then the current list is cleared in place and
     * holds only this parser.
     */
    public static void setParser(Parser<Rate> parser) {
        saveParsers();
        parsers.clear();
        parsers.add(parser);
    }

    public static void setParsers(ArrayList<Parser<Rate>> parsers) {
        saveParsers();
        if (parsers != null) {
            Rate.parsers = parsers;
        }
    }

    /**
     * Iterates backwards so that front insertion keeps the given order ahead of existing parsers;
     * classes already present are skipped.
     */
    public static void addParser(ArrayList<Parser<Rate>> parsers) {
        saveParsers();
        if (parsers != null) {
            for (int i = parsers.size() - 1; i >= 0; i--) {
                insertParser(parsers.get(i));
            }
        }
    }

    public static void addParser(Parser<Rate> parser) {
        saveParsers();
        insertParser(parser);
    }

    /**
     * Skips a parser whose class is already registered; otherwise places it first.
     */
    private static void insertParser(Parser<Rate> parser) {
        for (Parser<Rate> parserTmp : parsers) {
            if (parserTmp.getClass().equals(parser.getClass())) {
                return;
            }
        }
        parsers.add(0,parser);
    }

    private static void saveParsers() {
        backupParsers = new ArrayList<>(parsers);
    }

    /**
     * Undoes only the most recent change.
     */
    public static void restoreParsers() {
        parsers = backupParsers;
    }

    /**
     * Two decimals with grouping but no sign or suffix; for example, 1234.5 gives "1,234.50" in an
     * English locale.
     */
    public final static Formatter EDITABLE_FORMATTER = new Formatter() {
        @Override
        public String format(Object container, String... args) {

            if (container instanceof Rate) {

                Rate rate = (Rate)container;

                DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(EIApplication.getLocale());
                String valueFormatted;

                if (decimalFormat != null) {

                    decimalFormat.applyPattern("##,###,##0.00");

                    valueFormatted = decimalFormat.format(rate.rate);
                } else {
                    valueFormatted = Double.toString(rate.rate);
                }

                return valueFormatted;

            } else {

                return null;
            }
        }
    };

    public static Rate getInstance() {
        if (instance == null) {
            instance = new Rate();
        }
        return instance;
    }
}
