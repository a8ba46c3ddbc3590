package com.e_i.presse.businessmodel.newspaper

import java.io.Serializable

/*
 * DTO for a book, as defined in [Universe].
 */
class Book(
        val code: String,
        val label: String?,
        val imageUrl: String?, // may be null
        val pages: List<Page>
) : Serializable {
    companion object {
        /**
         * Fixed so previously serialized Book instances stay readable; changing it breaks loading
         * them.
         */
        const val serialVersionUID = -1226370435094502584L
    }

    // not perfect but still quite efficient
    override fun equals(other: Any?): Boolean =
            if (other is Book) code == other.code else super.equals(other)
}
