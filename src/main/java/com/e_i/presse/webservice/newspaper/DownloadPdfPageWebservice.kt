/*
 * Downloads one PDF page of an edition with a POST to the XML webservice base URL. The page is
 * chosen by the edition key and page number sent as parameters. Start, byte progress and end are
 * forwarded to a Listener, tagged with that key and page. Progress arrives through
 * handleDownloadUpdate and is passed on as raw current and total sizes, not as percentages. An
 * error that carries an exception is reported to the listener before serviceFinished runs.
 */
package com.e_i.presse.webservice.newspaper

import com.e_i.presse.ApplicationData
import com.e_i.presse.webservice.DownloadResponseStrategy
import com.e_i.presse.webservice.DownloadWebserviceInterface
import com.ei.webservice.DealWithResponseStrategyInterface
import com.ei.webservice.WebService
import com.ei.webservice.WebServiceListener
import com.ei.webservice.exceptions.WebServiceException

import okhttp3.Headers
import okhttp3.HttpUrl

import org.xml.sax.InputSource

/**
 * Download the specified PDF page and store it to disk.
 */
class DownloadPdfPageWebservice(override val filePath: String, private val datedEditionKey: String, private val pageNumber: Int, listener: Listener) :
        WebService("Code_WS=WS_GJNU_Package", listener), DownloadWebserviceInterface {

    /**
     * Connection exceptions for page downloads are never reported.
     */
    override fun shouldReportConnectionException(e: Throwable, running: Boolean, computedUrl: HttpUrl?): Boolean {
        return false
    }

    override fun getDealWithResponseStrategy(headers: Headers?): DealWithResponseStrategyInterface {
        return DownloadResponseStrategy.DOWNLOAD
    }

    override fun needsAuthentication(): Boolean {
        return false
    }

    override fun getBaseUrl(): String {
        return ApplicationData.getXmlWebserviceBaseUrl()
    }

    override fun getHttpMethod(): WebService.HTTP_METHOD {
        return WebService.HTTP_METHOD.POST
    }

    override fun parseResponse(source: InputSource?): Boolean {
        return false
    }

    override fun handleDownloadEnd() {
        // Each hook is silent when the listener does not implement this class's Listener.
        if (wsListener is Listener) {
            (wsListener as Listener).downloadEnded(datedEditionKey, pageNumber)
        }
    }

    override fun handleDownloadUpdate(currentFileSize: Long, totalFileSize: Long) {
        if (wsListener is Listener) {
            (wsListener as Listener).downloadUpdated(datedEditionKey, pageNumber, currentFileSize, totalFileSize)
        }
    }

    override fun handleDownloadStart(fileSize: Long) {
        if (wsListener is Listener) {
            (wsListener as Listener).downloadStarted(datedEditionKey, pageNumber, fileSize)
        }
    }

    override fun handleServiceFinish(errorOccurred: Boolean, e: WebServiceException?) {
        // serviceFinished runs whether or not an error occurred; the error is forwarded only when
        // an exception is present.
        if (errorOccurred && e != null) {
            notifyErrorToListener(e, this)
        }
        serviceFinished(errorOccurred)
    }

    interface Listener : WebServiceListener {
        fun downloadStarted(datedEditionKey: String, pageNumber: Int, fileSize: Long)

        fun downloadUpdated(datedEditionKey: String, pageNumber: Int, currentFileSize: Long, totalFileSize: Long)

        fun downloadEnded(datedEditionKey: String, pageNumber: Int)
    }

    /**
     * Parameters are set once at construction, so a new instance is needed for each page.
     */
    init {
        addParameter("_wsversion", ApplicationData.getWebserviceVersion())
        addParameter("pTokenApplication", ApplicationData.getWebserviceToken())
        addParameter("pTerminalMode", "3")
        addParameter("key", datedEditionKey)
        addParameter("page", pageNumber)
        addParameter("mode", "1")
    }
}
