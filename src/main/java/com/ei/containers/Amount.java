/*
 * Holds a monetary value with an optional currency code, and keeps class-wide settings for parsing
 * and display. Strings are parsed by a static, ordered chain of parsers. The first parser that
 * returns a non-null result wins. Every method that changes the chain first saves a copy, so
 * restoreParsers can undo the latest change. A class-wide default currency fills in missing codes
 * when an amount is built. Shared formatter instances are exposed as constants. Arithmetic returns
 * new instances, so existing values never change.
 */
package com.ei.containers;

import androidx.annotation.Nullable;

import com.ei.containers.amount.formatter.ClassicAmountFormatter;
import com.ei.containers.amount.formatter.CompactSymbolAmountFormatter;
import com.ei.containers.amount.formatter.EditableAmountFormatter;
import com.ei.containers.amount.formatter.PhoneAmountFormatter;
import com.ei.containers.amount.formatter.ShortSymbolAmountFormatter;
import com.ei.containers.amount.formatter.SignedAmountFormatter;
import com.ei.containers.amount.formatter.SignedSpacedAmountFormatter;
import com.ei.containers.amount.formatter.SignedSymbolAmountFormatter;
import com.ei.containers.amount.formatter.SymbolAmountFormatter;
import com.ei.containers.amount.formatter.UnsignedAmountFormatter;
import com.ei.containers.amount.formatter.UnsignedSpacedAmountFormatter;
import com.ei.containers.amount.formatter.WebserviceAmountFormatter;
import com.ei.containers.amount.parser.ClassicAmountParser;
import com.ei.containers.amount.parser.JsonObjectAmountParser;
import com.ei.containers.common.Container;
import com.ei.containers.common.Formatter;
import com.ei.containers.common.Parser;

import java.io.Serializable;
import java.util.ArrayList;

public class Amount extends Container implements Serializable {

    public enum ColorState {
        DEFAULT,
        ONLY_POSITIVE,
        ONLY_NEGATIVE,
        NONE
    }

    /**
     * Shared by all instances and read only in the constructor, so changing it affects amounts
     * built afterwards, not existing ones.
     */
    private static String defaultCurrency = null;

    private final double amount;

    private final String currency;

    /**
     * Tried in list order by parse. insertParser puts new entries at the front, so added parsers
     * take precedence over the classic and JSON ones.
     */
    private static ArrayList<Parser<Amount>> parsers = new ArrayList<>(); // NOSONAR


    /**
     * Only one snapshot is kept. Each saveParsers overwrites it, so a single restore goes back
     * just one change.
     */
    private static ArrayList<Parser<Amount>> backupParsers = new ArrayList<>(); // NOSONAR

    private static final Parser<Amount> classicParser = new ClassicAmountParser();

    private static final Parser<Amount> jsonObjectParser = new JsonObjectAmountParser();
    static {
        parsers.add(classicParser);
        parsers.add(jsonObjectParser);
    }

    public static final Formatter CLASSIC_AMOUNT_FORMATTER = new ClassicAmountFormatter();

    public static final Formatter SYMBOL_AMOUNT_FORMATTER = new SymbolAmountFormatter();

    public static final Formatter SIGNED_SYMBOL_AMOUNT_FORMATTER = new SignedSymbolAmountFormatter();

    public static final Formatter SIGNED_SPACED_AMOUNT_FORMATTER = new SignedSpacedAmountFormatter();

    public static final Formatter UNSIGNED_SPACED_SYMBOL_AMOUNT_FORMATTER = new UnsignedSpacedAmountFormatter();

    public static final Formatter COMPACT_SYMBOL_AMOUNT_FORMATTER = new CompactSymbolAmountFormatter();

    public static final Formatter SHORT_SYMBOL_AMOUNT_FORMATTER = new ShortSymbolAmountFormatter();

    public static final Formatter SIGNED_AMOUNT_FORMATTER = new SignedAmountFormatter();

    public static final Formatter UNSIGNED_AMOUNT_FORMATTER = new UnsignedAmountFormatter();

    public static final Formatter EDITABLE_AMOUNT_FORMATTER = new EditableAmountFormatter();

    public static final Formatter WEBSERVICE_AMOUNT_FORMATTER = new WebserviceAmountFormatter();

    public static final Formatter PHONE_AMOUNT_FORMATTER = new PhoneAmountFormatter();

    public Amount(double amount, String currency) {
        this.amount = amount;
        // A null or empty code is replaced by the default when one is set. With no default, the
        // given value, even null or empty, is stored as is, and getCurrency later turns null into
        // an empty string.
        if((currency != null && !"".equals(currency)) || getDefaultCurrency() == null) {
            this.currency = currency;
        }
        else {
            this.currency = getDefaultCurrency();
        }
    }

    public static void addParser(Parser<Amount> newParser) {
        saveParsers();
        insertParser(newParser);
    }

    /**
     * Duplicates are detected by exact runtime class, so a second, differently configured instance
     * of an existing class is ignored.
     */
    private static void insertParser(Parser<Amount> newParser) {
        for (Parser<Amount> parser : parsers) {
            if (parser.getClass().equals(newParser.getClass())) {
                return;
            }
        }
        parsers.add(0, newParser);
    }

    @Nullable
    public static Amount parse(String string) {
        // For example, after addParser(p) the chain is [p, classic, json], so p sees every string
        // first.
        for (Parser<Amount> parser : parsers) {
            Amount result = parser.parse(string);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    public static String replaceCurrencyWithSign(String inputString) {
        return inputString.replace("EUR", "€").replace("USD", "$").replace("GBP", "£");
    }

    public static void setParser(Parser<Amount> parser) {
        saveParsers();
        parsers.clear();
        insertParser(parser);
    }

    /**
     * The given list is adopted by reference, not copied. A null argument leaves the chain
     * unchanged, but the snapshot is still overwritten.
     */
    public static void setParsers(ArrayList<Parser<Amount>> parsers) {
        saveParsers();
        if (parsers != null) {
            Amount.parsers = parsers;
        }
    }

    /**
     * A null argument counts as zero, and the result keeps this amount's currency; the argument's
     * currency is never read.
     */
    public Amount add(Amount amount) {
        double current = getAmount();
        double other = 0;
        if (amount != null) {
            other = amount.getAmount();
        }
        return new Amount(current + other, currency);
    }

    public Amount substract(Amount amount) {
        double current = getAmount();
        double other = 0;
        if (amount != null) {
            other = amount.getAmount();
        }
        return new Amount(current - other, currency);
    }

    public static void addParser(ArrayList<Parser<Amount>> newParsers) {
        saveParsers();
        if (newParsers != null) {
            // Walks backwards because each insert goes to the front. For [a, b], b is inserted and
            // then a, giving [a, b, classic, json], which keeps the caller's order.
            for (int index = newParsers.size() - 1; index >= 0; index--) {
                insertParser(newParsers.get(index));
            }
        }
    }

    public static String getDefaultCurrency() {
        return defaultCurrency;
    }

    /**
     * After this call, both fields point to the same list, so a second call changes nothing.
     */
    public static void restoreParsers() {
        parsers = backupParsers;
    }

    private static void saveParsers() {
        backupParsers = new ArrayList<>(parsers);
    }

    public static void setDefaultCurrency(String defaultCurrency) {
        Amount.defaultCurrency = defaultCurrency;
    }

    /**
     * Only the numeric values are compared and currencies are ignored. A null argument throws a
     * NullPointerException when its field is read.
     */
    public int compareTo(Amount comparisonAmount) {
        if(this.amount < comparisonAmount.amount)
            return -1;
        else if(this.amount > comparisonAmount.amount)
            return 1;
        else
            return 0;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        if (currency != null) {
            return currency;
        }
        else {
            return "";
        }
    }

    public boolean isNegative() { return amount <= 0; }

    /**
     * Uses exact double equality, so a sum such as 0.1 + 0.2 - 0.3 is not treated as zero.
     */
    public boolean isNull() { return amount == 0; }

    public boolean isPositive() { return amount >= 0; }
}
