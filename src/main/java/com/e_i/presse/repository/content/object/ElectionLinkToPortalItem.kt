/*
 * A list item with no data that links to the portal; it equals only itself, and every instance
 * shares one class-based hash.
 */
package com.e_i.presse.repository.content.`object`

class ElectionLinkToPortalItem : ItemBase() {
    override fun equals(other: Any?) = if (other is ElectionLinkToPortalItem) this === other
    else super.equals(other)

    override fun hashCode() = ElectionLinkToPortalItem::class.java.hashCode()
}
