/*
 * Base for repositories that start web service calls on the main thread and return the service's
 * LiveData of resources. The mock variant hands the call and a name to Mocker instead.
 */
package com.e_i.presse.core.repository

import androidx.lifecycle.LiveData
import com.e_i.presse.core.AppExecutors
import com.e_i.presse.core.webservice.JsonParserBase
import com.e_i.presse.core.webservice.JsonResponseBase
import com.e_i.presse.core.webservice.JsonWebserviceBase2
import com.ei.webservice.Mocker
import com.ei.webservice.WebService
import kotlin.jvm.JvmField

abstract class RepositoryBase constructor(@JvmField protected val appExecutors: AppExecutors) {

    fun <D, R : JsonResponseBase<D?>, T: JsonParserBase<R>> startWebService(webservice: JsonWebserviceBase2<D, R, T>): LiveData<ResourceBase<D>> {
        // The cast routes this call to the WebService overload instead of back into this one.
        startWebService(webservice as WebService)
        return webservice.liveData
    }

    fun <D, R : JsonResponseBase<D?>, T: JsonParserBase<R>> startWebServiceWithMock(webservice: JsonWebserviceBase2<D, R, T>, mockName: String): LiveData<ResourceBase<D>> {
        Mocker.mockServiceCall(webservice, mockName)
        return webservice.liveData
    }

    fun startWebService(webservice: WebService) {
        when {
            // On the main thread, start runs at once; otherwise it is posted to the main executor
            // and runs later.
            appExecutors.isMainThread() -> webservice.start()
            else -> appExecutors.mainThread.execute { webservice.start() }
        }
    }
}
