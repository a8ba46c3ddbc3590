package com.e_i.presse.core.repository;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.e_i.presse.core.AppExecutors;

/**
 * A generic class that can provide a resource backed by both the database and the network.
 * Former version of {@link NetworkBoundResource2}, delivering {@link Resource}s.
 *
 * @param <ResultType> the type of the stored data
 * @param <RequestType> the type of the network answer (usually a {@link NetworkResponse})
 */
@Deprecated
public abstract class NetworkBoundResource<ResultType, RequestType> {

    private final AppExecutors appExecutors;

    private final MediatorLiveData<Resource<ResultType>> result = new MediatorLiveData<>();

    private boolean started = false;

    @MainThread
    public NetworkBoundResource(AppExecutors appExecutors) {
        this.appExecutors = appExecutors;
    }

    private void start() {
        result.setValue(Resource.loading(null));
        LiveData<ResultType> dbSource = loadFromDb();
        result.addSource(dbSource, data -> {
            result.removeSource(dbSource);
            if (shouldFetch(data)) {
                fetchFromNetwork(dbSource);
            } else {
                result.addSource(dbSource, newData -> setValue(Resource.success(newData)));
            }
        });
    }

    @MainThread
    private void setValue(Resource<ResultType> newValue) {
        if (!newValue.equals(result.getValue())) {
            result.setValue(newValue);
        }
    }

    private void fetchFromNetwork(final LiveData<ResultType> dbSource) {
        LiveData<RequestType> apiResponse = createCall();
        // the stored data is re-sent while the network call runs
        result.addSource(dbSource, newData -> setValue(Resource.loading(newData)));
        result.addSource(apiResponse, response -> {
            result.removeSource(apiResponse);
            result.removeSource(dbSource);
            if (response == null || (response instanceof NetworkResponse && !((NetworkResponse<?>) response).successful)) {
                onFetchFailed();
                NetworkResponse<?> networkResponse = (NetworkResponse<?>) response;
                String message = networkResponse != null && networkResponse.errorMessage != null ? networkResponse.errorMessage : "";
                int returnCode = networkResponse != null ? networkResponse.returnCode : ErrorCode.ERROR_CODE;
                result.addSource(dbSource, newData -> setValue(Resource.error(message, returnCode, newData)));
            } else {
                appExecutors.diskIO.execute(() -> {
                    saveCallResult(response);
                    appExecutors.mainThread.execute(() ->
                            // new data is read from the database again
                            result.addSource(loadFromDb(), newData -> setValue(Resource.success(newData))));
                });
            }
        });
    }

    protected void onFetchFailed() {
    }

    public LiveData<Resource<ResultType>> asLiveData() {
        if (!started) {
            started = true;
            if (appExecutors.isMainThread()) {
                start();
            } else {
                appExecutors.mainThread.execute(this::start);
            }
        }
        return result;
    }

    @WorkerThread
    protected abstract void saveCallResult(@NonNull RequestType item);

    @MainThread
    protected abstract boolean shouldFetch(@Nullable ResultType data);

    @NonNull
    @MainThread
    protected abstract LiveData<ResultType> loadFromDb();

    @NonNull
    @MainThread
    protected abstract LiveData<RequestType> createCall();
}
