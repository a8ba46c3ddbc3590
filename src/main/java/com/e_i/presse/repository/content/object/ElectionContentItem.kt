/*
 * A content row for the election screens, tagged with a display model and a content type.
 */
package com.e_i.presse.repository.content.`object`

import com.e_i.presse.businessmodel.editorial.content.ContentLight

class ElectionContentItem(
    val model: ElectionContentModel,
    val type: ElectionContentType,
    content: ContentLight
) :
    ContentItem(content) {
    /**
     * True only when the image exists and its URL is neither null nor empty.
     */
    val hasImage = !content.image?.url.isNullOrEmpty()

    /**
     * Two election items are equal only when they are the same instance.
     */
    override fun equals(other: Any?) =
        if (other is ElectionContentItem) this === other else super.equals(other)

    override fun hashCode() = (model.hashCode() * 31 + type.hashCode()) * 31 + hasImage.hashCode()
}
