/*
 * Downloads a dated edition's Evdarix-format file with a GET to the edition's download URL and
 * reports start, progress and end to a Listener. getOkhttpClient adds a network interceptor that
 * wraps each response body in ProgressResponseBody. That body's forwarding source counts bytes on
 * every read and calls ProgressListener.update. The anonymous listener built there reports the
 * start once and then sends percentage updates on a 0..90 scale. handleServiceFinish passes any
 * exception to the listener before finishing the service.
 */
package com.e_i.presse.webservice.newspaper

import com.e_i.presse.ApplicationData
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.newspaper.DatedEdition
import com.e_i.presse.webservice.DownloadResponseStrategy
import com.e_i.presse.webservice.DownloadWebserviceInterface
import com.ei.webservice.DealWithResponseStrategyInterface
import com.ei.webservice.WebService
import com.ei.webservice.WebServiceListener
import com.ei.webservice.exceptions.WebServiceException

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlin.math.floor

import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer
import okio.Source

import org.xml.sax.InputSource

class DownloadEvdarixFormatWebservice(override val filePath: String, private val datedEdition: DatedEdition, listener: Listener) : WebService("", listener), DownloadWebserviceInterface {
    /**
     * Falls back to an empty base URL when the edition has no Evdarix format or that format has no
     * download URL.
     */
    private val fileUrl = datedEdition.formatEvdarix?.downloadUrl ?: ""

    override fun getOkhttpClient(): OkHttpClient {
        val progressListener = object : ProgressListener {
            // Ensures handleDownloadStart runs only once, on the first read that is not the final
            // one; contentLength is -1 there when the server sent no length.
            private var firstUpdate = true
            // Holds the floored percentage last reported, so updates are throttled against it
            // rather than against every read.
            private var lastPercentProgress = 0
            override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
                // The exhausting read (done) reports nothing here; the end is signalled through
                // handleDownloadEnd.
                if (!done) {
                    if (firstUpdate) {
                        firstUpdate = false
                        handleDownloadStart(contentLength)
                    }
                    // With an unknown length (-1) no percentage can be computed, so only the start
                    // notice is sent.
                    if (contentLength != -1L) {
                        // Download progress is scaled to the 0..90 percentage range.
                        val currentPercentage: Float = DOWNLOAD_PERCENTAGE_RANGE * (bytesRead.toFloat() / contentLength)
                        // Example: with contentLength 1000 and 250 bytes read, the percentage is
                        // 22.5 and its floor is 22; if the last value was 20, then 20+2 <= 22, so
                        // it reports 22.5 and stores 22. A later 23.4 floors to 23, which is below
                        // 24, so it is skipped.
                        if ((lastPercentProgress + UPDATE_STEP) <= floor(currentPercentage.toDouble()).toFloat()) {
                            lastPercentProgress = floor(currentPercentage.toDouble()).toInt()
                            if (wsListener is DownloadEvdarixFormatWebservice.Listener) {
                                (wsListener as DownloadEvdarixFormatWebservice.Listener).downloadUpdated(datedEdition, currentPercentage, contentLength)
                            }
                        }
                    }
                }
            }
        }

        // Sets a 40 second read timeout. The listener state above is created on each call, so
        // progress is tracked for each client built.
        return super.getOkhttpClient().newBuilder().readTimeout(40, TimeUnit.SECONDS).addNetworkInterceptor { chain ->
            val originalResponse = chain.proceed(chain.request())
            // The wrapped body keeps the original body's content type and length and only adds
            // byte counting.
            originalResponse.newBuilder().body(ProgressResponseBody(originalResponse.body!!, progressListener)).build()
        }.build()
    }

    interface Listener : WebServiceListener {
        fun downloadStarted(edition: DatedEdition, fileSize: Long)

        fun downloadUpdated(edition: DatedEdition, currentPercentage: Float, totalFileSize: Long)

        fun downloadEnded(edition: DatedEdition)
    }

    interface ProgressListener {
        fun update(bytesRead: Long, contentLength: Long, done: Boolean)
    }

    /**
     * Delegates content type and length to the wrapped body and feeds every read through a
     * counting source.
     */
    class ProgressResponseBody internal constructor(private val responseBody: ResponseBody, private val progressListener: ProgressListener) : ResponseBody() {
        private var bufferedSource: BufferedSource? = null

        override fun contentType(): MediaType? {
            return responseBody.contentType()
        }

        override fun contentLength(): Long {
            return responseBody.contentLength()
        }

        override fun source(): BufferedSource {
            // The counting source is built lazily and cached, so repeated source() calls share one
            // stream and one byte total.
            if (bufferedSource == null) {
                bufferedSource = source(responseBody.source()).buffer()
            }
            return bufferedSource!!
        }

        private fun source(source: Source): Source {
            return object : ForwardingSource(source) {
                /**
                 * Running total across all reads, passed to the listener as bytesRead.
                 */
                private var totalBytesRead: Long = 0
                @Throws(IOException::class)
                override fun read(sink: Buffer, byteCount: Long): Long {
                    val bytesRead = super.read(sink, byteCount)
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += if (bytesRead != -1L) bytesRead else 0
                    // Called on every read, including the final one returning -1, which is the
                    // only call with done set to true.
                    progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1L)
                    return bytesRead
                }
            }
        }
    }

    /**
     * Connection exceptions from this download are never reported.
     */
    override fun shouldReportConnectionException(e: Throwable, running: Boolean, computedUrl: HttpUrl?): Boolean {
        return false
    }

    override fun getBaseUrl(): String {
        return fileUrl
    }

    override fun getDealWithResponseStrategy(headers: Headers?): DealWithResponseStrategyInterface {
        return DownloadResponseStrategy.DOWNLOAD
    }

    override fun getHttpMethod(): WebService.HTTP_METHOD {
        return WebService.HTTP_METHOD.GET
    }

    override fun needsAuthentication(): Boolean {
        return false
    }

    override fun parseResponse(source: InputSource?): Boolean {
        return false
    }

    override fun handleDownloadEnd() {
        // Each listener hook here forwards only when the listener implements this class's
        // Listener, and does nothing otherwise.
        if (wsListener is DownloadEvdarixFormatWebservice.Listener) {
            (wsListener as DownloadEvdarixFormatWebservice.Listener).downloadEnded(datedEdition)
        }
    }

    /**
     * Percentage progress is sent through the interceptor's ProgressListener, not through this
     * hook.
     */
    override fun handleDownloadUpdate(currentFileSize: Long, totalFileSize: Long) {
        // Nothing to do.
    }

    override fun handleDownloadStart(fileSize: Long) {
        if (wsListener is DownloadEvdarixFormatWebservice.Listener) {
            (wsListener as DownloadEvdarixFormatWebservice.Listener).downloadStarted(datedEdition, fileSize)
        }
    }

    override fun handleServiceFinish(errorOccurred: Boolean, e: WebServiceException?) {
        // The error is passed on only when an exception object comes with it; serviceFinished is
        // called in every case.
        if (errorOccurred && e != null) {
            notifyErrorToListener(e, this)
        }
        serviceFinished(errorOccurred)
    }

    /**
     * Query parameters are fixed at construction, so the authentication flag reflects the session
     * state at that moment.
     */
    init {
        addParameter("app", ApplicationData.getShortCode())
        addParameter("os", "2")
        addParameter("version", ApplicationData.getApplicationVersion())
        addParameter("mode", "3")
        addParameter("isUserAuthenticated", SessionData.isUserAuthenticated())
    }

    companion object {
        /**
         * The download percentage never exceeds this value, since bytesRead/contentLength reaches
         * at most 1.
         */
        private const val DOWNLOAD_PERCENTAGE_RANGE = 90
        /**
         * Minimum rise in the floored percentage between two downloadUpdated calls.
         */
        private const val UPDATE_STEP = 2
    }
}
