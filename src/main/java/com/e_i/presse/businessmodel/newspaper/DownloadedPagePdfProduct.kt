package com.e_i.presse.businessmodel.newspaper

import kotlin.jvm.JvmField

/*
 * Local (on disk) storage of original provider DatedEdition, for e-i Presse Page PDF downloads.
 *
 * Mainly immutable.
 */
class DownloadedPagePdfProduct(
        edition: DatedEdition,
        thumbnailPath: String?,
        filePath: String?,
        requestedBook: Book,
        @JvmField
        val requestedPage: Page,
        fileSize: Long?
) : DownloadedBookPdfProduct(edition, thumbnailPath, filePath, requestedBook, fileSize) {
    companion object {
        /**
         * Own UID; this product's equality adds the page code to the book and edition checks.
         */
        const val serialVersionUID = 7839433556847923716L
    }

    // not perfect but still quite efficient
    override fun equals(other: Any?): Boolean =
            if (other is DownloadedPagePdfProduct) super.equals(other) && requestedPage == other.requestedPage
            else super.equals(other)
}
