/*
 * Turns a response body and its headers into one typed response, emitted through a Single.
 */
package com.ei.webservice

import io.reactivex.Single
import okhttp3.Headers
import org.xml.sax.InputSource

/**
 * data object should implement this
 */
interface WebServiceParser<T : WebServiceResponseInterface> {
    fun parse(source: InputSource, headers: Headers): Single<T>
}
