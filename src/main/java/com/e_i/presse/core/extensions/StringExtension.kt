/*
 * Builds a comparison key from a string by removing spaces and hyphens, lowercasing, and stripping
 * accents.
 */
package com.e_i.presse.core.extensions

import java.text.Normalizer
import java.util.Locale

fun String._normalize(): String {
    return if (length > 0) {
        val newString = replace(" ", "")
                .replace("-", "")
                .toLowerCase(Locale.ROOT)

        var nfdNormalizedString = Normalizer.normalize(newString, Normalizer.Form.NFD)
        // NFD splits an accented letter into its base plus a combining mark, so dropping non-ASCII
        // turns é into e.
        nfdNormalizedString.replace("[^\\p{ASCII}]".toRegex(), "")
    } else ""
}
