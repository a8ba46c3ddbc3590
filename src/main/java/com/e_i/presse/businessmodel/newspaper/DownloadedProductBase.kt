package com.e_i.presse.businessmodel.newspaper

import kotlin.jvm.JvmField

/**
 * Silences the lint warning for an equals override without a matching hashCode override.
 */
@Suppress("EqualsOrHashCode")
/*
 * Local (on disk) storage of original provider DatedEdition, for edition storage purpose.
 *
 * Mainly immutable.
 */
open class DownloadedProductBase(
        edition: DatedEdition,
        @JvmField
        var thumbnailPath: String?,
        @JvmField
        var filePath: String?,
        @JvmField
        var fileSize: Long?
) : DatedEdition(
        edition.publicationDate,
        edition.endOfAvailabilityDate,
        edition.versionDate,
        edition.imageUrl,
        edition.universe,
        edition.edition,
        edition.formatPdf,
        edition.formatEvdarix
) {
    /**
     * The constructor copies every field of the given edition; the passed instance itself is not
     * kept.
     */
    companion object {
        const val serialVersionUID = -7532509020496116786L
    }

    /**
     * Starts false on every new product; it is never taken from the source edition.
     */
    @JvmField
    var shouldBeUpdated: Boolean = false

    // not perfect but still quite efficient
    override fun equals(other: Any?): Boolean =
            if (other?.javaClass == DatedEdition::class.java) other == this
            else super.equals(other)
}
