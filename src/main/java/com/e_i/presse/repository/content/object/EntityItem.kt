/*
 * Wraps entity information as a list item; items with equal content are equal.
 */
package com.e_i.presse.repository.content.`object`

import com.e_i.presse.businessmodel.editorial.content.EntityInfos

class EntityItem(val content: EntityInfos) : ItemBase() {
    override fun equals(other: Any?) =
        if (other is EntityItem) content == other.content else super.equals(other)
}
