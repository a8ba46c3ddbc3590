/*
 * Base for GET JSON webservices that adds app, OS, version, device mode and authentication flags
 * as default parameters and parses responses with a subclass-supplied parser. A non-null parsed
 * result goes to a WebServiceListenerBase2 listener, whose LiveData is exposed here. Success and
 * failure handlers are posted through publishHandler when one exists, otherwise run on the parsing
 * thread.
 */
package com.e_i.presse.core.webservice

import androidx.lifecycle.LiveData

import com.e_i.presse.core.repository.ResourceBase
import com.ei.webservice.WebService
import com.ei.webservice.json.JSONUtils

import okhttp3.HttpUrl

import org.xml.sax.InputSource

/*
This class is the base class for all public JSON webservices.
It provides the basic functionalities to perform a webservice request in the background.
 */
abstract class JsonWebserviceBase2<D, R : JsonResponseBase<D?>, T : JsonParserBase<R>>(
  relativeUrl: String,
  private var jsonWebserviceParameters: JsonWebserviceParameters,
  listenerBase: WebServiceListenerBase2<D>) : WebService(relativeUrl, listenerBase) {
  var listenerBase: WebServiceListenerBase2<D>

  override fun addDefaultParameters() {
    super.addDefaultParameters()
    addParameter("app", getAppIdentification())
    addParameter("os", getDeviceOs())
    addParameter("version", getApplicationVersion())
    addParameter("mode", getDeviceType())
    // This flag comes from the constructor's parameters object, not from needsAuthentication,
    // which always returns false here.
    addParameter("isUserAuthenticated", jsonWebserviceParameters.isUserAuthenticated)
  }

  override fun getBaseUrl(): String? {
    return getWebserviceBaseUrl()
  }

  override fun getHttpMethod(): HTTP_METHOD {
    return HTTP_METHOD.GET
  }

  override fun needsAuthentication(): Boolean {
    return false
  }

  /*
  Override this method if you need to report the connection exception in any case
  */
  override fun shouldReportConnectionException(
    e: Throwable,
    running: Boolean,
    computedUrl: HttpUrl?): Boolean {
    return false
  }

  open fun handleParserSuccess(parser: T) {
    val wsListener = wsListener
    // Only a WebServiceListenerBase2 listener receives the result; any other listener type is
    // skipped.
    if (wsListener is WebServiceListenerBase2<*>) {
      val result = parser.webServiceResponse.result
      // A null result, for instance when the JSON lacks it, produces no callback at all.
      if (result != null) {
        (wsListener as WebServiceListenerBase2<D>).resultParsed(result)
      }
    }
  }

  open fun handleParserFailure(parser: T) {}

  override fun parseResponse(inputSource: InputSource?): Boolean {
    val parser = getParser()
    if (parser != null) {
      if (JSONUtils.parseInputSourceAndHandleErrorsAndDefaultMessages(parser,
          inputSource,
          wsListener,
          this)) {
        // Without a publishHandler the success handler runs immediately on this thread; with one,
        // true is returned before the posted handler has run.
        publishHandler?.post { handleParserSuccess(parser) } ?: handleParserSuccess(parser)
        return true
      } else {
        publishHandler?.post { handleParserFailure(parser) } ?: handleParserFailure(parser)
      }
    }
    // Failure returns false after the failure handler is posted or run.
    return false
  }

  val liveData: LiveData<ResourceBase<D>>
    get() = listenerBase.liveData

  abstract fun getAppIdentification(): String?
  abstract fun getApplicationVersion(): String?
  abstract fun getDeviceType(): String?
  abstract fun getDeviceOs(): String?
  abstract fun getWebserviceBaseUrl(): String?
  abstract fun getParser(): T

  init {
    this.listenerBase = listenerBase
  }
}
