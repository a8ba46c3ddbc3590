/*
 * Parses a JSON body into a caller-chosen WebServiceResponse subtype and delivers it as an RxJava
 * Single. parse passes the source to JSONUtils.parseInputSource with this parser, then attaches
 * the HTTP headers to webServiceResponse and emits it; parseWebServiceResponse fills that field by
 * Gson-decoding the body into responseClass.
 */
package com.ei.webservices.parsers.reactive

import com.ei.webservice.WebServiceParser
import com.ei.webservice.exceptions.ParserException
import com.ei.webservice.json.JSONParser
import com.ei.webservice.json.JSONUtils
import com.ei.webservices.WebServiceResponse
import io.reactivex.Single
import okhttp3.Headers
import org.xml.sax.InputSource

open class ReactiveStreamJsonParser<T : WebServiceResponse> (
    private val responseClass: Class<T>
) : JSONParser<T>(), WebServiceParser<T> {

    override fun parse(source: InputSource, headers: Headers): Single<T> =
        Single.create { emitter ->
            try {
                JSONUtils.parseInputSource(this, source)
                webServiceResponse.headers = headers
                emitter.onSuccess(webServiceResponse)
            } catch (e: Exception) {
                // Exceptions reach subscribers as ParserException errors.
                emitter.onError(ParserException(e))
            }
        }

    override fun parseWebServiceResponse(response: String) {
        webServiceResponse = JSONUtils.getEIGsonParser()
            .fromJson(response, getWSResponseClass())
    }

    override fun getWSResponseClass(): Class<T> = responseClass

    companion object {
        /**
         * Reified T lets Kotlin callers write create<MyResponse>() without passing a Class.
         */
        inline fun <reified T : WebServiceResponse> create(): ReactiveStreamJsonParser<T> =
            ReactiveStreamJsonParser(T::class.java)
    }
}
