/*
 * Lists template kinds, each with a fixed integer code; the codes have gaps, so they are not
 * ordinals.
 */
package com.e_i.presse.businessmodel.editorial.html

enum class TemplateType(val value: Int) {
    GLOBAL(0),
    IMAGE(1),
    STAND_FIRST(4),
    PAYWALL(5),
    COMMENT_LIST(6),
    COMMENT(7),
    COMMENT_NO(8),
    TAG_LIST(11),
    TAG(12),
    IMG(15),
    ESSENTIAL_PAYWALL(17),
    DIDOMI(18),
    META_ARTICLE(20),
    TABOOLA(21),
    READING_META(23),
    HEADLINE(24),
    POOOL(25),
}
