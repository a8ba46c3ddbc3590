package com.e_i.presse.businessmodel.newspaper

import com.e_i.presse.core.extensions._isSameDay

/*
 * Local (on disk) storage of original provider DatedEdition, for Evdarix downloads.
 *
 * Mainly immutable.
 */
class DownloadedEvdarixProduct(
        edition: DatedEdition,
        thumbnailPath: String?,
        filePath: String?,
        fileSize: Long?
) : DownloadedProductBase(edition, thumbnailPath, filePath, fileSize) {
    /**
     * Equality for this class is edition code plus calendar day of publicationDate; paths and size
     * are ignored.
     */
    companion object {
        const val serialVersionUID = -4354362933583346236L
    }

    // not perfect but still quite efficient
    override fun equals(other: Any?): Boolean =
            if (other is DownloadedEvdarixProduct) edition == other.edition && publicationDate._isSameDay(
                    other.publicationDate
            ) else super.equals(other)
}
