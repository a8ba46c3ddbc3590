/*
 * A row holding a relative edition base URL; two rows with the same URL are equal.
 */
package com.e_i.presse.repository.content.`object`

class LibraMemoriaItem(val editionRelativeBaseUrl: String) : ItemBase() {
    override fun equals(other: Any?) =
        if (other is LibraMemoriaItem) this === other
                || editionRelativeBaseUrl == other.editionRelativeBaseUrl
        else super.equals(other)
}
