// Stand-in for Didomi's SDK-internal io.didomi.sdk.TextTransformation (the Didomi SDK is not served here).
package io.didomi.sdk;

/** How LanguagesHelper.getText changes a text before returning it. */
public enum TextTransformation {
    /** The text as it is. */
    NONE
}
