package com.e_i.presse.core.repository

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.e_i.presse.core.AppExecutors

/**
 * A generic class that can provide a resource backed by both the local storage and the network.
 * The cached data is delivered first; when [shouldFetch] asks for it, the network call is made,
 * its result saved through [saveCallResult], and the storage is read again.
 *
 * @param <ResultType> the type of the cached data
 * @param <RequestType> the type of the network answer (usually a [NetworkResponse])
 */
abstract class NetworkBoundResource2<ResultType, RequestType> @MainThread constructor(private val appExecutors: AppExecutors) {

    private val result = MediatorLiveData<ResourceBase<ResultType>>()

    private var started = false

    private fun start() {
        result.value = ResourceLoading()
        val dbSource = loadFromDb()
        result.addSource(dbSource) { data ->
            result.removeSource(dbSource)
            if (shouldFetch(data)) {
                fetchFromNetwork(dbSource)
            } else {
                result.addSource(dbSource) { newData -> setValue(ResourceSuccess(newData)) }
            }
        }
    }

    @MainThread
    private fun setValue(newValue: ResourceBase<ResultType>) {
        if (result.value != newValue) {
            result.value = newValue
        }
    }

    private fun fetchFromNetwork(dbSource: LiveData<ResultType>) {
        val apiResponse = createCall()
        // the cached data is re-sent while the network call runs
        result.addSource(dbSource) { newData -> setValue(ResourceLoading(newData)) }
        result.addSource(apiResponse) { response ->
            result.removeSource(apiResponse)
            result.removeSource(dbSource)
            if (response == null || (response is NetworkResponse<*> && !response.successful)) {
                onFetchFailed()
                val returnCode = (response as? NetworkResponse<*>)?.returnCode ?: ErrorCode.ERROR_CODE
                val message = (response as? NetworkResponse<*>)?.errorMessage ?: ""
                result.addSource(dbSource) { newData ->
                    setValue(if (returnCode == ErrorCode.NETWORK_ERROR_CODE) ResourceNetworkError(message) else ResourceError(message, returnCode, newData))
                }
            } else {
                appExecutors.diskIO.execute {
                    saveCallResult(response)
                    appExecutors.mainThread.execute {
                        // new data is read from the storage again
                        result.addSource(loadFromDb()) { newData -> setValue(ResourceSuccess(newData)) }
                    }
                }
            }
        }
    }

    protected open fun onFetchFailed() {}

    fun asLiveData(): LiveData<ResourceBase<ResultType>> {
        if (!started) {
            started = true
            if (appExecutors.isMainThread()) start() else appExecutors.mainThread.execute { start() }
        }
        return result
    }

    @WorkerThread
    protected abstract fun saveCallResult(item: RequestType)

    @MainThread
    protected abstract fun shouldFetch(data: ResultType?): Boolean

    @MainThread
    protected abstract fun loadFromDb(): LiveData<ResultType>

    @MainThread
    protected abstract fun createCall(): LiveData<RequestType>
}
