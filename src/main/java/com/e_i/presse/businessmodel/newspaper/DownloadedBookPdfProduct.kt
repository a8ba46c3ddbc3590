package com.e_i.presse.businessmodel.newspaper

/*
 * Local (on disk) storage of original provider DatedEdition, for e-i Presse book PDF
 * downloads.
 *
 * Mainly immutable.
 */
open class DownloadedBookPdfProduct(
        edition: DatedEdition,
        thumbnailPath: String?,
        filePath: String?,
        val requestedBook: Book,
        fileSize: Long?
) : DownloadedPdfProduct(edition, thumbnailPath, filePath, fileSize) {
    companion object {
        /**
         * Separate from DownloadedPdfProduct's UID; a stored book product loads only while this
         * value stays unchanged.
         */
        const val serialVersionUID = -3613998633978352693L
    }

    // not perfect but still quite efficient
    override fun equals(other: Any?): Boolean =
            if (other is DownloadedBookPdfProduct) super.equals(other) && requestedBook == other.requestedBook
            else super.equals(other)
}
