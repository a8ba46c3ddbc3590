package com.e_i.presse.businessmodel.editorial.content

/**
 * An additional link of an entity (personality...): its label and the url it opens.
 */
class EntityLink(val label: String?, val url: String?) {
    override fun equals(other: Any?): Boolean =
            other is EntityLink && label == other.label && url == other.url
}
