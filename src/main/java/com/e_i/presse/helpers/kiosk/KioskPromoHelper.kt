/*
 * Builds the kiosk promo block from three inputs: a universe-code-to-count configuration, the
 * kiosk catalogue and the downloaded products. It republishes the block through kioskPromoLiveData
 * whenever any of the three is reassigned. updateData takes the highlighted edition plus editions
 * from each configured universe. KioskPromoData swaps in downloaded copies and turns each edition
 * into an EditionElement with availability, progress, image and format flags. getProduct maps
 * adapter positions back onto the last built data.
 */
package com.e_i.presse.helpers.kiosk

import androidx.lifecycle.MediatorLiveData
import com.e_i.presse.businessmodel.newspaper.DatedEdition
import com.e_i.presse.businessmodel.newspaper.DownloadedEvdarixProduct
import com.e_i.presse.businessmodel.newspaper.DownloadedPdfProduct
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase
import com.e_i.presse.businessmodel.newspaper.FormatBase
import com.e_i.presse.businessmodel.newspaper.KioskProducts
import com.e_i.presse.businessmodel.newspaper.Universe
import com.e_i.presse.core.utils.StringUtils
import com.e_i.presse.extensions._getFirstXElements
import com.e_i.presse.helpers.datededitiondownload.DownloadProduct
import com.e_i.presse.helpers.datededitiondownload.DownloadProductStatus
import com.e_i.presse.utils.ImageUtils
import com.e_i.presse.view.kiosk.viewobjects.EditionElement
import java.util.Date

object KioskPromoHelper {
    // constant promo container position.
    const val POSITION = 11

    var digitalEditionCode: String? = null

    var favoriteEditionCode: String? = null

    /**
     * Keys are universe codes and values how many editions of that universe to add.
     */
    var kioskPromoConfiguration: MutableMap<String, Int>? = null
        set(value) {
            field = value
            updateData()
        }

    var kioskProducts: KioskProducts? = null
        set(value) {
            field = value
            updateData()
        }

    var downloadedProducts: MutableList<DownloadedProductBase>? = null
        set(value) {
            field = value
            updateData()
        }

    val kioskPromoLiveData: MediatorLiveData<KioskPromoData> = MediatorLiveData()

    var data: KioskPromoData? = null
        private set

    /**
     * Rebuilds with no download in progress, so elements get the default ERROR status and zero
     * progress.
     */
    fun updateData() {
        updateData(null)
    }

    fun updateData(downloadingProduct: DownloadProduct<*>?) {
        // Nothing is built or posted until configuration, catalogue and highlighted edition are
        // all present; downloadedProducts may stay null.
        val configuration = kioskPromoConfiguration ?: return
        val products = kioskProducts ?: return
        val highlightedEdition = products.highlightEdition ?: return

        val additionalProducts: MutableList<DatedEdition> = mutableListOf()

        // Editions are appended in the configuration's iteration order; for example, entries A to
        // 2 then B to 1 pass 2 for A's editions, then 1 for B's.
        for (kioskProductGroupConfig in configuration) {
            // get additional products from the same universe. if universe is not found,
            // skip this configuration entry.
            val productGroups = products.universeMap
                .filterKeys { it.code == kioskProductGroupConfig.key }

            val universeProducts = productGroups.values.firstOrNull() ?: continue

            // products of one universe; only the first X ones are needed,
            // depending on configuration.
            val foundAdditionalProducts = universeProducts._getFirstXElements(kioskProductGroupConfig.value)
            additionalProducts.addAll(foundAdditionalProducts)
        }

        data = KioskPromoData(
            highlightedEdition,
            additionalProducts,
            downloadingProduct,
            downloadedProducts
        )
        // data is replaced at once, so getProduct sees it immediately, while observers receive it
        // later through postValue.
        kioskPromoLiveData.postValue(data)
    }

    /**
     * Position 0 is the highlighted edition and position n the additional one at n - 1, so 3 gives
     * additionalProducts[2]; a position past the list, or no data yet, gives null.
     */
    fun getProduct(position: Int): DatedEdition? {
        return if (position == 0) {
            data?.highlightedProduct
        } else {
            data?.additionalProducts?.getOrNull(position - 1)
        }
    }

    /**
     * Computed once in init: editions are first replaced by their downloaded copies, then
     * converted to elements against the product downloading at build time.
     */
    class KioskPromoData(
        highlighted: DatedEdition,
        additional: List<DatedEdition>,
        downloadingProduct: DownloadProduct<*>?,
        private val downloadedProducts: List<DownloadedProductBase>?
    ) {
        val highlightedProduct: DatedEdition
        val additionalProducts: MutableList<DatedEdition>

        val highlightedProductItem: EditionElement
        val additionalProductItems: MutableList<EditionElement>

        init {
            highlightedProduct = getDownloadedEditionIfExist(highlighted)
            additionalProducts = additional
                .map { getDownloadedEditionIfExist(it) }
                .toMutableList()

            highlightedProductItem = getEditionElement(highlightedProduct, downloadingProduct)
            additionalProductItems = additionalProducts
                .map { getEditionElement(it, downloadingProduct) }
                .toMutableList()
        }

        /**
         * On an equal entry in downloadedProducts, returns a new object of that entry's kind. It
         * keeps the kiosk edition's data plus the stored thumbnail, file path and size, with
         * shouldBeUpdated false. A null or empty list, no match or another subtype returns the
         * edition unchanged.
         */
        private fun getDownloadedEditionIfExist(edition: DatedEdition): DatedEdition {
            if (downloadedProducts.isNullOrEmpty()) return edition

            val foundEditionIndex = downloadedProducts.indexOf(edition)

            if (foundEditionIndex == -1) return edition
            return when (val product = downloadedProducts[foundEditionIndex]) {
                is DownloadedEvdarixProduct -> DownloadedEvdarixProduct(
                    edition,
                    product.thumbnailPath,
                    product.filePath,
                    product.fileSize
                ).apply {
                    shouldBeUpdated = false
                }

                is DownloadedPdfProduct -> DownloadedPdfProduct(
                    edition,
                    product.thumbnailPath,
                    product.filePath,
                    product.fileSize
                ).apply {
                    shouldBeUpdated = false
                }

                else -> edition
            }
        }

        private fun getEditionElement(edition: DatedEdition, downloadingProduct: DownloadProduct<*>?): EditionElement {
            edition.let {
                var status = DownloadProductStatus.ERROR
                var isAvailable: Boolean
                var downloadedProduct: DatedEdition = getDownloadedEditionIfExist(edition)
                var progress = 0F

                // Only the edition equal to the in-progress product takes its status and
                // percentage, and it is available only once that status is SUCCESS. Other editions
                // keep ERROR and 0 progress and are available only if they resolved to a
                // downloaded product.
                if (downloadingProduct != null && downloadingProduct.data != null && downloadingProduct.data == edition) {
                    downloadedProduct = downloadingProduct.data
                    status = downloadingProduct.status
                    isAvailable = status === DownloadProductStatus.SUCCESS
                    progress = downloadingProduct.downloadPercentage
                } else {
                    isAvailable = downloadedProduct is DownloadedProductBase
                }

                val hasToBeViewedWithEvdarix: Boolean = downloadedProduct.formatEvdarix != null
                val productLabel: String = downloadedProduct.edition.code
                val productDescription: String = downloadedProduct.edition.label
                // A downloaded product with a non-empty thumbnail path shows that local file;
                // otherwise the edition's image URL is used.
                val productImageUrl: String? = when {
                    downloadedProduct is DownloadedProductBase && !StringUtils.isEmpty(downloadedProduct.thumbnailPath) ->
                        ImageUtils.getFileImageUrl(downloadedProduct.thumbnailPath)
                    else -> edition.imageUrl
                }
                val productPublicationDate: Date? = downloadedProduct.publicationDate

                // Evdarix is chosen whenever present; the !! below throws if an edition has
                // neither format.
                val format: FormatBase? = if (hasToBeViewedWithEvdarix) {
                    downloadedProduct.formatEvdarix
                } else {
                    downloadedProduct.formatPdf
                }

                val requiredToBeViewed: Boolean = format!!.isRequiresResourceToBeViewed()
                val universe: Universe? = downloadedProduct.universe

                // The last argument is true only when the PDF format was chosen.
                return EditionElement(
                    productLabel,
                    productDescription,
                    productImageUrl,
                    isAvailable,
                    false,
                    status,
                    progress,
                    productPublicationDate,
                    requiredToBeViewed,
                    false,
                    universe,
                    !hasToBeViewedWithEvdarix,
                )
            }
        }
    }
}
