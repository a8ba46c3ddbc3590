/*
 * Singleton that starts dated-edition downloads in either format through the injected download
 * helper and tracks the one last reported as in progress. initialize must run first, because the
 * repository and helper are lateinit. Each download's LiveData becomes a source of
 * productIsDownloadingLiveData. Its handler records the in-progress product, passes successful
 * data to the repository and relays every other update to listeners. cancelDownload acts only on
 * the product those handlers recorded.
 */
package com.e_i.presse.helpers.kiosk

import androidx.lifecycle.MediatorLiveData
import com.e_i.presse.businessmodel.newspaper.DatedEdition
import com.e_i.presse.helpers.datededitiondownload.DatedEditionDownloadHelper
import com.e_i.presse.helpers.datededitiondownload.DownloadProduct
import com.e_i.presse.helpers.datededitiondownload.DownloadProductStatus
import com.e_i.presse.repository.NewspaperRepository

object KioskDownloadHelper {
    private lateinit var downloadHelper: DatedEditionDownloadHelper

    private lateinit var newspaperRepository: NewspaperRepository

    /**
     * Posted true when a download starts and false when one ends, fails or is cancelled; source
     * handlers run only while this mediator has an active observer.
     */
    val productIsDownloadingLiveData: MediatorLiveData<Boolean> = MediatorLiveData()

    /**
     * Set by every update that is neither SUCCESS nor ERROR and cleared on those states or on
     * cancel; with several downloads attached it holds whichever reported last.
     */
    private var currentlyDownloadingProduct: DownloadProduct<*>? = null

    var isProductDownloading = false

    private var listeners: MutableList<Listener> = ArrayList()

    interface Listener {
        fun productIsDownloading(product: DownloadProduct<*>)

        fun productDownloadCancelled()

    }

    private fun notifyProductDownloadCancelled() {
        listeners.forEach { it.productDownloadCancelled() }
    }

    private fun notifyProductIsDownloading(product: DownloadProduct<*>) {
        listeners.forEach { it.productIsDownloading(product) }
    }

    fun addListener(listener: Listener) {
        // Duplicates are skipped, so a listener registered twice is still notified once per event.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        if (listeners.contains(listener)) listeners.remove(listener)
    }

    /**
     * Must run before either download method, which both read these lateinit fields.
     */
    fun initialize(newspaperRepository: NewspaperRepository, downloadHelper: DatedEditionDownloadHelper) {
        this.newspaperRepository = newspaperRepository
        this.downloadHelper = downloadHelper
    }

    fun downloadProductInEvdarixFormat(datedEdition: DatedEdition, isUserAuthenticated: Boolean) {
        val downloadLiveData = downloadHelper.downloadEvdarixFormat(datedEdition, isUserAuthenticated)

        productIsDownloadingLiveData.postValue(true)
        // SUCCESS or ERROR detaches the source so no more updates arrive and posts false; any
        // other status becomes the current product. A SUCCESS carrying data is then stored in the
        // repository, while every other update, ERROR included, is sent to listeners.
        productIsDownloadingLiveData.addSource(downloadLiveData) { downloadInfo ->
            if (downloadInfo != null) {
                currentlyDownloadingProduct = if (downloadInfo.status == DownloadProductStatus.SUCCESS ||
                    downloadInfo.status == DownloadProductStatus.ERROR
                ) {
                    productIsDownloadingLiveData.removeSource(downloadLiveData)
                    productIsDownloadingLiveData.postValue(false)

                    null
                } else {
                    downloadInfo
                }

                if (downloadInfo.status == DownloadProductStatus.SUCCESS && downloadInfo.data != null) {
                    newspaperRepository.addDownloadedProduct(downloadInfo.data)
                } else {
                    notifyProductIsDownloading(downloadInfo)
                }
            }
        }
    }

    fun downloadProductInPdfFormat(datedEdition: DatedEdition) {
        val downloadLiveData = downloadHelper.downloadPdfFormat(datedEdition)

        productIsDownloadingLiveData.postValue(true)
        // Same handling as the Evdarix path: terminal statuses detach the source and clear the
        // current product.
        productIsDownloadingLiveData.addSource(downloadLiveData) { downloadInfo ->
            if (downloadInfo != null) {
                currentlyDownloadingProduct = if (downloadInfo.status == DownloadProductStatus.SUCCESS ||
                    downloadInfo.status == DownloadProductStatus.ERROR
                ) {
                    productIsDownloadingLiveData.removeSource(downloadLiveData)
                    productIsDownloadingLiveData.postValue(false)

                    null
                } else {
                    downloadInfo
                }

                if (downloadInfo.status == DownloadProductStatus.SUCCESS && downloadInfo.data != null) {
                    newspaperRepository.addDownloadedProduct(downloadInfo.data)
                } else {
                    notifyProductIsDownloading(downloadInfo)
                }
            }
        }
    }

    fun cancelDownload(datedEdition: DatedEdition) {
        // Compares the in-progress product's data with the edition by equality; when nothing is in
        // progress or another edition is downloading, the call does nothing.
        val shouldCancelDownloads = if (currentlyDownloadingProduct != null) {
            currentlyDownloadingProduct!!.data == datedEdition
        } else {
            false
        }

        if (shouldCancelDownloads) {
            productIsDownloadingLiveData.postValue(false)
            // The product is cancelled before the field is cleared, so listeners see no current
            // download.
            currentlyDownloadingProduct?.cancelDownload()
            currentlyDownloadingProduct = null

            notifyProductDownloadCancelled()
        }
    }
}
