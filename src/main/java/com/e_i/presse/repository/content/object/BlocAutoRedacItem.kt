/*
 * Wraps all auto-redac contents in one list item; two such items are equal when their content
 * lists are equal.
 */
package com.e_i.presse.repository.content.`object`

import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent

class BlocAutoRedacItem(val content: List<BlocAutoRedacContent>) : ItemBase() {
    override fun equals(other: Any?) =
        if (other is BlocAutoRedacItem) content == other.content else super.equals(other)
}
