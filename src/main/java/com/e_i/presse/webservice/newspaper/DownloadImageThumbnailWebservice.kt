/*
 * Downloads an image from a full URL to a local file path without authentication. The URL replaces
 * the base URL, the body is handled by the download strategy rather than parsed, and progress
 * callbacks are ignored. Only the end of the download and the final outcome reach the listener.
 */
package com.e_i.presse.webservice.newspaper

import com.e_i.presse.webservice.DownloadResponseStrategy
import com.e_i.presse.webservice.DownloadWebserviceInterface
import com.ei.webservice.DealWithResponseStrategyInterface
import com.ei.webservice.WebService
import com.ei.webservice.WebServiceListener
import com.ei.webservice.exceptions.WebServiceException
import okhttp3.Headers
import org.xml.sax.InputSource

internal class DownloadImageThumbnailWebservice : WebService, DownloadWebserviceInterface {

    /**
     * Listener for DownloadImageThumbnailWebservice
     */
    interface Listener : WebServiceListener {
        fun downloadEnded()
    }

    override val filePath: String

    private val fileUrl: String



    /**
     * An empty string goes to the base constructor. An empty imageUrl throws before fileUrl is
     * set, so construction fails.
     */
    constructor(filePath: String, imageUrl: String, listener: Listener) : super("", listener) {
        this.filePath = filePath

        if (imageUrl.isEmpty()) {
            throw NullPointerException("No image to download")
        }

        this.fileUrl = imageUrl
    }

    override fun getBaseUrl(): String = this.fileUrl

    override fun getDealWithResponseStrategy(headers: Headers?): DealWithResponseStrategyInterface = DownloadResponseStrategy.DOWNLOAD

    override fun needsAuthentication(): Boolean = false

    override fun parseResponse(inputSource: InputSource?): Boolean = false

    /**
     * Only listeners implementing Listener receive downloadEnded; other WebServiceListener
     * instances are skipped.
     */
    override fun handleDownloadEnd() {
        // Copied to a local so the is-check can smart cast it.
        val wsListener = wsListener
        if (wsListener is Listener) {
            wsListener.downloadEnded()
        }
    }

    /**
     * An error is reported only when both the flag and the exception are present; serviceFinished
     * runs in every case.
     */
    override fun handleServiceFinish(errorOccurred: Boolean, error: WebServiceException?) {
        if (errorOccurred && error != null) {
            this.notifyErrorToListener(error, this)
        }

        this.serviceFinished(errorOccurred)
    }

    override fun handleDownloadUpdate(currentFileSize: Long, totalFileSize: Long) {}

    override fun handleDownloadStart(fileSize: Long) {}
}
