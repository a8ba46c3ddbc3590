package com.e_i.presse.businessmodel.newspaper

import com.e_i.presse.core.extensions._isSameDay
import java.io.Serializable
import java.util.Date

/*
 * DTO for an edition.
 */
open class DatedEdition(
        val publicationDate: Date,
        val endOfAvailabilityDate: Date?, // can be null
        val versionDate: Date?, // can be null
        val imageUrl: String?, // may be null
        val universe: Universe,
        val edition: Edition,
        open val formatPdf: FormatPdf?, // can be null
        open val formatEvdarix: FormatEvdarix? // can be null
) : Serializable {
    companion object {
        /**
         * Fixed serialVersionUID; subclasses carry their own, and changing this one stops stored
         * editions and every downloaded product from deserializing.
         */
        const val serialVersionUID = 4808361870436080676L
    }

    // not perfect but still quite efficient
    override fun equals(other: Any?): Boolean =
            if (other is DatedEdition) edition == other.edition && publicationDate._isSameDay(
                    other.publicationDate
            ) else super.equals(other)
}
