/*
 * Turns repository calls that return LiveData resources into a Paging-library page-keyed source
 * whose integer keys start at page 1. The nested factory builds each source through a subclass
 * hook and publishes it through LiveData, so callers can reach the current source's load-state
 * streams. Each load calls getPage on the calling thread, then switches to the main thread to
 * attach the result to a MediatorLiveData. Each emission updates the initial or the further load
 * state, is turned into items by the subclass, and is passed to the paging callback. The total
 * size recorded by the first page limits later appends.
 */
package com.e_i.presse.core.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import com.e_i.presse.core.AppExecutors;
import com.e_i.presse.core.datasource.ListWithTotalSize;

import java.util.Collections;
import java.util.List;

public abstract class PageKeyedDataSourceBase<V, L extends ListWithTotalSize> extends PageKeyedDataSource<Integer, V> {

    public static abstract class Factory<V, L extends ListWithTotalSize> extends DataSource.Factory<Integer, V> {

        protected final boolean isUserAuthenticated;
        protected final AppExecutors appExecutors;

        /**
         * Holds the source most recently built by create(); postValue lets create() publish it
         * from any thread, and observers receive it asynchronously.
         */
        private final MutableLiveData<PageKeyedDataSourceBase<V, L>> dataSourceLiveData;

        public Factory(boolean isUserAuthenticated, AppExecutors appExecutors) {
            this.isUserAuthenticated = isUserAuthenticated;
            this.appExecutors = appExecutors;
            this.dataSourceLiveData = new MutableLiveData<>();
        }

        public abstract PageKeyedDataSourceBase<V, L> createDataSource();

        @Override
        public DataSource<Integer, V> create() {
            PageKeyedDataSourceBase<V, L> dataSource = this.createDataSource();
            dataSourceLiveData.postValue(dataSource);
            return dataSource;
        }

        public LiveData<PageKeyedDataSourceBase<V, L>> getDataSource() {
            return dataSourceLiveData;
        }
    }

    protected boolean isUserAuthenticated;
    protected AppExecutors appExecutors;

    private final MediatorLiveData<ResourceBase> initialLoadState;
    private final MediatorLiveData<ResourceBase> furtherLoadState;

    /**
     * Set only by an initial load that succeeds with data; while it stays 0, loadAfter finds no
     * more pages, because for key 2, (2-1)*size < 0 is false.
     */
    private int totalSize = 0;

    public PageKeyedDataSourceBase(boolean isUserAuthenticated, AppExecutors appExecutors) {
        this.isUserAuthenticated = isUserAuthenticated;
        this.appExecutors = appExecutors;

        this.initialLoadState = new MediatorLiveData<>();
        this.furtherLoadState = new MediatorLiveData<>();
    }

    /**
     * Null means there is no page limit; otherwise loadAfter returns an empty result for keys
     * above this value.
     */
    public abstract Integer getMaxPage();

    public abstract LiveData<ResourceBase<L>> getPage(int pageIndex, int pageSize);

    /**
     * init is true only for the first page, so subclasses can treat it differently.
     */
    public abstract List<V> convertSpecificData(@NonNull L data, boolean init);

    public LiveData<ResourceBase> getInitialLoadState() {
        return initialLoadState;
    }

    public LiveData<ResourceBase> getFurtherLoadState() {
        return furtherLoadState;
    }

    /**
     * Copies the resource into the matching load-state stream, then maps it: success with data
     * goes through subclass conversion, success without data or no-data gives an empty list, and
     * any other state gives null, which callers read as "do not deliver yet".
     */
    private List<V> convertData(@NonNull ResourceBase<L> resource, boolean init) {
        if (init) {
            initialLoadState.postValue(resource);
            if (resource.isLoading()) {
                // Resets the append state while the first page is still loading.
                furtherLoadState.postValue(new ResourceInitial());
            }
        }
        else {
            furtherLoadState.postValue(resource);
        }

        if (resource.isSuccess()) {
            if (resource.getData() != null) {
                if (init) {
                    // Only the first page sets totalSize; later pages leave it unchanged.
                    this.totalSize = resource.getData().getTotalSize();
                }
                return this.convertSpecificData(resource.getData(), init);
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
    public void loadInitial(@NonNull LoadInitialParams<Integer> params,
                            @NonNull final LoadInitialCallback<Integer, V> callback) {

        LiveData<ResourceBase<L>> liveDataResource = getPage(1, params.requestedLoadSize);
        // wait for main thread to attach callback
        appExecutors.mainThread.execute(() ->
                initialLoadState.addSource(liveDataResource, resource -> {
                    if (resource != null) {
                        // Loading emissions keep the source attached so the final result still
                        // arrives; a non-loading result detaches it.
                        if (!resource.isLoading()) {
                            // Remove the source so we don't get the old LiveData results.
                            initialLoadState.removeSource(liveDataResource);
                        }

                        List<V> data = convertData(resource, true);

                        if (data != null) {
                            // The previous key is always null because loadBefore does nothing; the
                            // next key is 2 only if page 1 had items, so an empty first page ends
                            // paging.
                            callback.onResult(data, null,
                                    data.size() > 0 ? 2 : null);
                        }
                    }
                })
        );
    }

    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params,
                           @NonNull LoadCallback<Integer, V> callback) {
        // Ignored, since we only ever append to our initial load
    }

    @Override
    public void loadAfter(@NonNull final LoadParams<Integer> params,
                          @NonNull final LoadCallback<Integer, V> callback) {
        // Example: with key 3 and page size 20, the offset is 40; if totalSize is 45, then 40 < 45
        // and page 3 is fetched; if totalSize is 40, the result is empty.
        if ((params.key - 1) * params.requestedLoadSize < totalSize
                && ( getMaxPage() == null || params.key <= getMaxPage() ) )
        {
            // Marks the append as loading right away, before the page resource emits anything.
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
                                // Passes key+1 as the next key only when this page had items; an
                                // empty page passes null and stops appending.
                                callback.onResult(data,
                                        data.size() > 0 ? params.key + 1 : null);
                            }
                        }
                    })
            );
        }
        else {
            // An empty list with a null next key tells the paging library that the list has ended.
            callback.onResult(Collections.emptyList(), null);
        }
    }
}
