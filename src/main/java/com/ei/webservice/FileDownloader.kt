package com.ei.webservice

import io.reactivex.Single
import okhttp3.Headers
import org.xml.sax.InputSource

/**
 * File downloader should implement this
 */
interface FileDownloader<T : WebServiceResponseInterface> {
    /**
     * Reads the downloaded content from the given source.
     */
    fun parse(source: InputSource, headers: Headers): Single<T>
}
