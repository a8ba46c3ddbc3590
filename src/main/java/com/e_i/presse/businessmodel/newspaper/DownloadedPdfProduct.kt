package com.e_i.presse.businessmodel.newspaper

import com.e_i.presse.core.extensions._isSameDay
import kotlin.jvm.JvmField

/*
 * Local (on disk) storage of original provider DatedEdition, for e-i Presse or Page(s) PDF downloads.
 *
 * Mostly immutable.
 */
open class DownloadedPdfProduct(
        edition: DatedEdition,
        thumbnailPath: String?,
        filePath: String?,
        fileSize: Long?
) : DownloadedProductBase(edition, thumbnailPath, filePath, fileSize) {
    /**
     * Equality also requires the same runtime class, so book and page products never equal a plain
     * PDF product.
     */
    companion object {
        const val serialVersionUID = -5799063335526897095L
    }

    /**
     * Starts false and is serialized with the product, so the flag set after construction survives
     * storage.
     */
    @JvmField
    var isComplete: Boolean = false

    // only for PDF
    @JvmField
    val failedDownloadedPages = mutableListOf<Page>()

    /**
     * Mutable and serialized, unlike the constructor values copied from the source DatedEdition.
     */
    @JvmField
    var trackingKey = ""

    // not perfect but still quite efficient
    override fun equals(other: Any?): Boolean =
            if (other is DownloadedPdfProduct) edition == other.edition && publicationDate._isSameDay(
                    other.publicationDate
            ) && javaClass == other.javaClass else super.equals(other)
}
