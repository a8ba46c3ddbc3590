/*
 * An open header row built from a list of links; equality and hash both come from the list, so
 * they stay consistent.
 */
package com.e_i.presse.repository.content.`object`

import com.e_i.presse.businessmodel.editorial.ListLink

open class ListLinkHeaderItem(val links: List<ListLink>) : ItemBase() {
    override fun equals(other: Any?) =
        if (other is ListLinkHeaderItem) links == other.links else super.equals(other)

    override fun hashCode() = links.hashCode()
}
