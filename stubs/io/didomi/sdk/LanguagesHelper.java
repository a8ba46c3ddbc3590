// Stand-in for Didomi's SDK-internal io.didomi.sdk.LanguagesHelper, called by the tree's io/didomi/sdk/DateHelper.kt (the Didomi SDK is not served here).
package io.didomi.sdk;

import java.util.HashMap;
import java.util.Map;

/** The SDK's texts in the user's language, looked up by key. */
public class LanguagesHelper {

    private final String languageCode;
    private final Map<String, String> texts;

    /**
     * @param languageCode the language of the texts (e.g. "fr")
     * @param texts        the texts of that language by key; "{name}" placeholders are filled in by getText
     */
    public LanguagesHelper(String languageCode, Map<String, String> texts) {
        this.languageCode = languageCode;
        this.texts = new HashMap<>(texts);
    }

    public String getLanguageCode() {
        return languageCode;
    }

    /** The text of that key, or the key itself if there is none. */
    public String getText(String key) {
        String text = texts.get(key);
        return text != null ? text : key;
    }

    /** The text of that key (or the key itself), with each placeholder of replacements replaced by its value. */
    public String getText(String key, TextTransformation transformation, Map<String, String> replacements) {
        String text = getText(key);
        if (replacements != null) {
            for (Map.Entry<String, String> replacement : replacements.entrySet()) {
                text = text.replace(replacement.getKey(), replacement.getValue());
            }
        }
        return text;
    }
}
