package com.evdarix.lib.pdfreader.util.plist;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.evdarix.lib.pdfreader.xml.PlistException;
import com.evdarix.lib.pdfreader.xml.XmlElement;
import com.evdarix.lib.pdfreader.xml.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads the XML property lists (.plist) of a release: summary, page boxes, slideshows.
 * dict gives a {@link HashMap}, array an {@link ArrayList}, string a String, integer an Integer
 * (a Long when it does not fit), real a Double, true/false a Boolean, date a Date, data a byte[].
 */
public final class AssetLoader {

    private AssetLoader() {
    }

    /**
     * Parses the property list file at {@code path}, whose root must be a dictionary.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public static Map<String, Object> read(@NonNull final String path) throws IOException, PlistException {
        XmlElement root = XmlUtils.parseElement(new File(path));
        if (!root.getName().equals("plist")) {
            throw new PlistException("Not a property list: <" + root.getName() + "> in " + path);
        }
        if (root.size() != 1) {
            throw new PlistException("Unexpected number of values in <plist> of " + path);
        }
        Object value = toValue(root.getFirst());
        if (!(value instanceof Map)) {
            throw new PlistException("The root of " + path + " is not a dictionary");
        }
        return (Map<String, Object>) value;
    }

    @NonNull
    private static Object toValue(@NonNull final XmlElement element) throws PlistException {
        final String name = element.getName();
        switch (name) {
            case "dict": {
                final Map<String, Object> dict = new HashMap<>();
                String key = null;
                for (XmlElement child : element) {
                    if (key == null) {
                        if (!child.getName().equals("key")) {
                            throw new PlistException("Expected <key> in <dict>, found <" + child.getName() + ">");
                        }
                        key = child.getText();
                    } else {
                        dict.put(key, toValue(child));
                        key = null;
                    }
                }
                if (key != null) {
                    throw new PlistException("No value for key " + key);
                }
                return dict;
            }
            case "array": {
                final ArrayList<Object> array = new ArrayList<>(element.size());
                for (XmlElement child : element) {
                    array.add(toValue(child));
                }
                return array;
            }
            case "string":
            case "key":
                return element.getText();
            case "integer": {
                final String text = element.getText().trim();
                try {
                    final long value = Long.parseLong(text);
                    if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                        return (int) value;
                    }
                    return value;
                } catch (NumberFormatException e) {
                    throw new PlistException("Bad <integer>: " + text, e);
                }
            }
            case "real": {
                final String text = element.getText().trim();
                try {
                    return Double.parseDouble(text);
                } catch (NumberFormatException e) {
                    throw new PlistException("Bad <real>: " + text, e);
                }
            }
            case "true":
                return Boolean.TRUE;
            case "false":
                return Boolean.FALSE;
            case "date": {
                final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    return format.parse(element.getText().trim());
                } catch (ParseException e) {
                    throw new PlistException("Bad <date>: " + element.getText(), e);
                }
            }
            case "data":
                try {
                    return Base64.decode(element.getText().replaceAll("\\s", ""), Base64.DEFAULT);
                } catch (IllegalArgumentException e) {
                    throw new PlistException("Bad <data>", e);
                }
            default:
                throw new PlistException("Unknown property list element <" + name + ">");
        }
    }
}
