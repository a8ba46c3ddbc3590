/*
 * Content kinds to filter by, each with a fixed integer code, ALL being zero.
 */
package com.e_i.presse.businessmodel.menu

enum class ContentTypeFilter(val value: Int) {
    ALL(0),
    ARTICLE(1),
    AUDIO(2),
    EXTERNAL(3),
    GALLERY(4),
    LIVE(5),
    SURVEY(6),
    VIDEO(7),
    RICH_CONTENT(8)
}
