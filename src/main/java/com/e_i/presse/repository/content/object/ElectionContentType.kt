/*
 * Kinds of election content, each mapped to an optional keyword path and display label.
 */
package com.e_i.presse.repository.content.`object`

enum class ElectionContentType {
    DESINFOX, SURVEY, VIDEO, PODCAST, CANDIDATE, DEFAULT;

    /**
     * CANDIDATE and DEFAULT have no keyword; every other type maps to a fixed path.
     */
    val keyword: String?
        get() =
            when (this) {
                DESINFOX -> "/societe/desinfox"
                CANDIDATE -> null
                PODCAST -> "/format/podcast"
                VIDEO -> "/format/video"
                SURVEY -> "/format/sondage"
                DEFAULT -> null
            }

    /**
     * Null for the same two types that have no keyword, so a label exists exactly when a keyword
     * does.
     */
    val label: String?
        get() =
            when (this) {
                DESINFOX -> "Desinfox"
                CANDIDATE -> null
                PODCAST -> "Podcast"
                VIDEO -> "Vidéo"
                SURVEY -> "Sondage"
                DEFAULT -> null
            }
}
