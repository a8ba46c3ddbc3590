package com.e_i.presse.core.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.ItemKeyedDataSource;

import com.e_i.presse.core.AppExecutors;
import com.e_i.presse.core.datasource.ListWithTotalSize;

import java.util.Collections;
import java.util.List;

public abstract class ItemKeyedDataSourceBase<K, V, L extends ListWithTotalSize> extends ItemKeyedDataSource<K, V> {

    public static abstract class Factory<K, V, L extends ListWithTotalSize> extends DataSource.Factory<K, V> {

        protected final boolean isUserAuthenticated;
        protected final AppExecutors appExecutors;

        private final MutableLiveData<ItemKeyedDataSourceBase<K, V, L>> dataSourceLiveData;

        public Factory(boolean isUserAuthenticated, AppExecutors appExecutors) {
            this.isUserAuthenticated = isUserAuthenticated;
            this.appExecutors = appExecutors;
            this.dataSourceLiveData = new MutableLiveData<>();
        }

        public abstract ItemKeyedDataSourceBase<K, V, L> createDataSource();

        @Override
        public DataSource<K, V> create() {
            ItemKeyedDataSourceBase<K, V, L> dataSource = this.createDataSource();
            dataSourceLiveData.postValue(dataSource);
            return dataSource;
        }

        public LiveData<ItemKeyedDataSourceBase<K, V, L>> getDataSource() {
            return dataSourceLiveData;
        }
    }

    protected boolean isUserAuthenticated;
    protected AppExecutors appExecutors;

    private final MediatorLiveData<ResourceBase> initialLoadState;
    private final MediatorLiveData<ResourceBase> furtherLoadState;

    // Key of the last keyed item loaded, used when the last item of a page carries no key
    private K lastKey = null;

    public ItemKeyedDataSourceBase(boolean isUserAuthenticated, AppExecutors appExecutors) {
        this.isUserAuthenticated = isUserAuthenticated;
        this.appExecutors = appExecutors;

        this.initialLoadState = new MediatorLiveData<>();
        this.furtherLoadState = new MediatorLiveData<>();
    }

    public abstract LiveData<ResourceBase<L>> getPage(K lastKey, int pageSize);

    public abstract List<V> convertSpecificData(@NonNull L data, boolean refresh);

    public abstract K getKeyFromValue(V item);

    public abstract boolean hasMorePagesToLoad(K lastKey);

    public LiveData<ResourceBase> getInitialLoadState() {
        return initialLoadState;
    }

    public LiveData<ResourceBase> getFurtherLoadState() {
        return furtherLoadState;
    }

    @NonNull
    @Override
    public K getKey(@NonNull V item) {
        K key = getKeyFromValue(item);
        return key != null ? key : lastKey;
    }

    private List<V> convertData(@NonNull ResourceBase<L> resource, boolean init) {
        if (init) {
            initialLoadState.postValue(resource);
            if (resource.isLoading()) {
                furtherLoadState.postValue(new ResourceInitial());
            }
        }
        else {
            furtherLoadState.postValue(resource);
        }

        if (resource.isSuccess()) {
            if (resource.getData() != null) {
                List<V> data = this.convertSpecificData(resource.getData(), init);
                for (int i = data.size() - 1; i >= 0; i--) {
                    K key = getKeyFromValue(data.get(i));
                    if (key != null) {
                        lastKey = key;
                        break;
                    }
                }
                return data;
            }
            else {
                return Collections.emptyList();
            }
        }
        else if (resource.isNoData()) {
            return Collections.emptyList();
        }
        else {
            return null;
        }
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<K> params,
                            @NonNull final LoadInitialCallback<V> callback) {

        LiveData<ResourceBase<L>> liveDataResource = getPage(params.requestedInitialKey, params.requestedLoadSize);
        // wait for main thread to attach callback
        appExecutors.mainThread.execute(() ->
                initialLoadState.addSource(liveDataResource, resource -> {
                    if (resource != null) {
                        if (!resource.isLoading()) {
                            // Remove the source so we don't get the old LiveData results.
                            initialLoadState.removeSource(liveDataResource);
                        }

                        List<V> data = convertData(resource, true);

                        if (data != null) {
                            callback.onResult(data);
                        }
                    }
                })
        );
    }

    @Override
    public void loadBefore(@NonNull LoadParams<K> params,
                           @NonNull LoadCallback<V> callback) {
        // Ignored, since we only ever append to our initial load
    }

    @Override
    public void loadAfter(@NonNull final LoadParams<K> params,
                          @NonNull final LoadCallback<V> callback) {
        if (hasMorePagesToLoad(params.key)) {
            furtherLoadState.postValue(new ResourceLoading());

            LiveData<ResourceBase<L>> liveDataResource = getPage(params.key, params.requestedLoadSize);
            // wait for main thread to attach callback
            appExecutors.mainThread.execute(() ->
                    furtherLoadState.addSource(liveDataResource, resource -> {
                        if (resource != null) {
                            if (!resource.isLoading()) {
                                // Remove the source so we don't get the old LiveData results.
                                furtherLoadState.removeSource(liveDataResource);
                            }

                            List<V> data = convertData(resource, false);

                            if (data != null) {
                                callback.onResult(data);
                            }
                        }
                    })
            );
        }
        else {
            callback.onResult(Collections.emptyList());
        }
    }
}
