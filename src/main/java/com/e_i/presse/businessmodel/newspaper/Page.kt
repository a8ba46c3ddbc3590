package com.e_i.presse.businessmodel.newspaper

import java.io.Serializable
import kotlin.jvm.JvmField

/*
 * DTO for a book page, as defined in [Book].
 */
class Page(
        val positionInNewspaper: Int,
        val code: String,
        val label: String,
        @JvmField
        val containsFile: Boolean,
        val imageUrl: String? // may be null
) : Serializable {
    /**
     * Pages compare by code only, so positionInNewspaper, label and containsFile never affect
     * equality.
     */
    companion object {
        const val serialVersionUID = 4712039576368980623L
    }

    // not perfect but still quite efficient
    override fun equals(other: Any?): Boolean =
            if (other is Page) code == other.code else super.equals(other)
}
