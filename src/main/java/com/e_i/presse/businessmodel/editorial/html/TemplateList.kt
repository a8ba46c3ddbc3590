/*
 * Maps each TemplateType to a template string and offers one read-only property per type. Each
 * property is just a lookup in the map itself. Because the class is a HashMap, entries are filled
 * with the usual put calls. A property returns null when its type has no entry. Properties are
 * computed on every read, so later changes to the map show at once.
 */
package com.e_i.presse.businessmodel.editorial.html

import java.io.Serializable

class TemplateList : HashMap<TemplateType, String>(), Serializable {

    companion object {
        const val serialVersionUID = -3289280166117336193L
    }

    val globalTemplate: String?
        get() {
            return get(TemplateType.GLOBAL)
        }

    val didomiTemplate: String?
        get() {
            return get(TemplateType.DIDOMI)
        }

    val paywallTemplate: String?
        get() {
            return get(TemplateType.PAYWALL)
        }

    val noCommentTemplate: String?
        get() {
            return get(TemplateType.COMMENT_NO)
        }

    val commentListTemplate: String?
        get() {
            return get(TemplateType.COMMENT_LIST)
        }

    val commentTemplate: String?
        get() {
            return get(TemplateType.COMMENT)
        }

    /**
     * The keyword properties read the TAG_LIST and TAG entries.
     */
    val keywordsTemplate: String?
        get() {
            return get(TemplateType.TAG_LIST)
        }

    val keywordTemplate: String?
        get() {
            return get(TemplateType.TAG)
        }

    val imageTemplate: String?
        get() {
            return get(TemplateType.IMAGE)
        }

    /**
     * IMG is a separate key from IMAGE, so this may differ from imageTemplate.
     */
    val imgTemplate: String?
        get() {
            return get(TemplateType.IMG)
        }

    val standFirstTemplate: String?
        get() {
            return get(TemplateType.STAND_FIRST)
        }

    /**
     * Reads the META_ARTICLE entry.
     */
    val metasTemplate: String?
        get() {
            return get(TemplateType.META_ARTICLE)
        }

    val taboolanTemplate: String?
        get() {
            return get(TemplateType.TABOOLA)
        }

    val pooolTemplate: String?
        get() {
            return get(TemplateType.POOOL)
        }

    val essentialPaywallTemplate: String?
        get() {
            return get(TemplateType.ESSENTIAL_PAYWALL)
        }

    val readingMetaTemplate: String?
        get() {
            return get(TemplateType.READING_META)
        }

    val headLineTemplate: String?
        get() {
            return get(TemplateType.HEADLINE)
        }

}
