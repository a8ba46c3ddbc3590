/*
 * Adapts a JsonWebService request to a reactive stream. createObservable runs the Single from
 * initReactiveStream and emits Loading, then one Success or Error. To choose the result it checks,
 * in order, a custom exception, session expiry and the return code. By default no authentication
 * is needed and only return code 0 succeeds; request and header parameters are cleared once the
 * stream ends or is disposed.
 */
package com.ei.webservices.reactive

import com.ei.lifecycle.components.SessionDiagnosisHelper
import com.ei.session.EISessionManager
import com.ei.utils.Log
import com.ei.webservice.JsonWebService
import com.ei.webservice.WebServiceListener
import com.ei.webservice.exceptions.ServiceException
import com.ei.webservice.exceptions.SessionException
import com.ei.webservices.WebServiceResponse
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.xml.sax.InputSource

abstract class ReactiveStreamJsonWebService(url: String, listener: WebServiceListener? = null)
    : JsonWebService(url, listener), ReactiveStreamWebService {

    override fun parseResponse(response: InputSource?): Boolean{
        return true
    }

    override fun needsAuthentication(): Boolean {
        return false
    }

    override fun isReturnCodeSuccess(returnCode: Int): Boolean {
        return returnCode == 0
    }

    override fun createObservable(): Observable<ReactiveStreamResult> {
        val single = initReactiveStream() as Single<WebServiceResponse>

        return Observable.create<ReactiveStreamResult>{ emitter ->
            if (needsAuthentication() && !EISessionManager.isAuthenticated()) {
                emitter.onNext(ReactiveStreamError(SessionException()))
                return@create
            }

            emitter.onNext(ReactiveStreamLoading())

            single.subscribeOn(Schedulers.io())
                    .subscribe({ reactiveStreamWithHeaders ->
                        if (handleCustomWebServiceException(reactiveStreamWithHeaders) != null) {
                            emitter.onNext(ReactiveStreamError(handleCustomWebServiceException(reactiveStreamWithHeaders), reactiveStreamWithHeaders.returnCode, reactiveStreamWithHeaders.message))
                        } else if (needsAuthentication() && expireReturnCode != null && reactiveStreamWithHeaders.returnCode == expireReturnCode || isReturnCodeRequestingNewSession(reactiveStreamWithHeaders.returnCode)) {
                            emitter.onNext(ReactiveStreamError(SessionException(), reactiveStreamWithHeaders.returnCode, reactiveStreamWithHeaders.message))
                            SessionDiagnosisHelper.addDisconnectEvent("ReactiveStreamWebService createObservable expireReturnCode == 1 and  needsAuthentication == true")
                            // The error is emitted before the session is disconnected.
                            EISessionManager.disconnect()
                        } else if (isReturnCodeSuccess(reactiveStreamWithHeaders.returnCode)) {
                            emitter.onNext(ReactiveStreamSuccess(reactiveStreamWithHeaders, reactiveStreamWithHeaders.headers))
                        } else {
                            emitter.onNext(ReactiveStreamError(ServiceException(reactiveStreamWithHeaders.returnCode, reactiveStreamWithHeaders.message), reactiveStreamWithHeaders.returnCode, reactiveStreamWithHeaders.message))
                            return@subscribe
                        }
                    }, {
                        Log.e(it)
                        // Failures of the Single itself become an error with return code -1,
                        // routed through handleError.
                        handleError(this@ReactiveStreamJsonWebService, emitter, ReactiveStreamError(it, -1))
                    })
        }.doFinally{
            requestParameters?.clear()
            headerParameters?.clear()
        }
    }

    override fun handleError(service: ReactiveStreamWebService, emitter: ObservableEmitter<ReactiveStreamResult>, e: ReactiveStreamError) {
        // Explicitly delegates to the ReactiveStreamWebService implementation.
        super<ReactiveStreamWebService>.handleError(service, emitter, e)
    }
}
