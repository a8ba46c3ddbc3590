package com.ei.utils;

import androidx.annotation.StringRes;

import com.ei.EIApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the {key} placeholders of a pattern: Phrase.from("{price} / min").put("price", "1 €").format().
 */
public class Phrase {

    private static final Pattern KEY_PATTERN = Pattern.compile("\\{([a-zA-Z_][a-zA-Z0-9_]*)\\}");

    private final CharSequence pattern;
    private final Map<String, CharSequence> values = new HashMap<>();

    private Phrase(CharSequence pattern) {
        this.pattern = pattern;
    }

    public static Phrase from(CharSequence pattern) {
        return new Phrase(pattern);
    }

    public static Phrase from(@StringRes int patternResId) {
        return new Phrase(EIApplication.getResourcesContext().getText(patternResId));
    }

    public Phrase put(String key, CharSequence value) {
        values.put(key, value);
        return this;
    }

    public Phrase put(String key, int value) {
        return put(key, Integer.toString(value));
    }

    /**
     * @throws IllegalArgumentException when a key of the pattern has no value.
     */
    public CharSequence format() {
        Matcher matcher = KEY_PATTERN.matcher(pattern);
        StringBuilder result = new StringBuilder();
        int last = 0;
        while (matcher.find()) {
            String key = matcher.group(1);
            if (!values.containsKey(key)) {
                throw new IllegalArgumentException("Missing value for key: " + key);
            }
            result.append(pattern, last, matcher.start());
            result.append(values.get(key));
            last = matcher.end();
        }
        result.append(pattern, last, pattern.length());
        return result;
    }

    @Override
    public String toString() {
        return format().toString();
    }
}
