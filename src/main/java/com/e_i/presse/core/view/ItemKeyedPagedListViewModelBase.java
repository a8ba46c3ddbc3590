/*
 * Keeps one paged list, built from an item-keyed data source factory, together with its
 * initial-load and further-load states for a view to observe. setDataSourceFactory, which the
 * constructor also calls, detaches the previous sources, asks the given function for a new factory
 * and attaches three sources to pagedListLiveData: the LivePagedList and two switchMap streams
 * that follow whichever data source the factory exposes. Each non-null state is reposted inside a
 * new Event, and finished initial loads update lastRefresh. MediatorLiveData only observes its
 * sources while it has an active observer, so states are forwarded only while getPagedList() is
 * observed.
 */
package com.e_i.presse.core.view;

import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.e_i.presse.core.AppExecutors;
import com.e_i.presse.core.datasource.ListWithTotalSize;
import com.e_i.presse.core.repository.ItemKeyedDataSourceBase;
import com.e_i.presse.core.repository.ResourceBase;

import java.util.Date;

public abstract class ItemKeyedPagedListViewModelBase
        <K, T, L extends ListWithTotalSize> extends ViewModel {

    /**
     * Serves both as the list handed to the view and as the hub that keeps all three sources
     * observed; its own value is only the latest non-null PagedList reposted from pagedList.
     */
    protected final MediatorLiveData<PagedList<T>> pagedListLiveData;
    private final MutableLiveData<Event<ResourceBase>> initialLoadStateLiveData;
    private final MutableLiveData<Event<ResourceBase>> furtherLoadStateLiveData;
    private final AppExecutors appExecutors;
    /**
     * Time of the last initial load that finished without a network error; null before any such
     * load and after one that ended in a network error.
     */
    protected Date lastRefresh;
    /**
     * Null when setDataSourceFactory received a null function, in which case no sources are
     * attached and the three exposed LiveData stay empty.
     */
    protected ItemKeyedDataSourceBase.Factory<K, T, L> dataSourceFactory;
    private LiveData<ResourceBase> initialLoadState;
    private LiveData<ResourceBase> furtherLoadState;
    private LiveData<PagedList<T>> pagedList;

    public ItemKeyedPagedListViewModelBase(Function<Void, ItemKeyedDataSourceBase.Factory<K, T, L>> dataSourceFactoryFactory,
                                           AppExecutors appExecutors) {
        this.appExecutors = appExecutors;
        this.pagedListLiveData = new MediatorLiveData<>();
        this.initialLoadStateLiveData = new MutableLiveData<>();
        this.furtherLoadStateLiveData = new MutableLiveData<>();
        // Runs during construction, so the abstract getPageSize is called before any subclass
        // field is assigned and must not depend on them; the clear calls inside do nothing here
        // because the source fields are still null.
        setDataSourceFactory(dataSourceFactoryFactory);
    }

    /**
     * The old stream has to be detached before a new factory is set, or it would keep posting into
     * furtherLoadStateLiveData next to the new one; removeSource on a LiveData that is not a
     * source has no effect.
     */
    private void clearFurtherLoad() {
        if (pagedListLiveData != null) {
            if (furtherLoadState != null)
                pagedListLiveData.removeSource(furtherLoadState);
        }
    }

    private void clearInitialLoad() {
        if (pagedListLiveData != null) {
            if (initialLoadState != null)
                pagedListLiveData.removeSource(initialLoadState);
        }
    }

    private void clearPagedList() {
        if (pagedListLiveData != null) {
            if (pagedList != null)
                pagedListLiveData.removeSource(pagedList);
        }
    }

    private void initFurtherLoad() {
        if (dataSourceFactory != null) {
            // Each time the LiveData from getDataSource emits a data source, switchMap stops
            // following the previous source's further-load state and follows that source's
            // instead.
            furtherLoadState = Transformations.switchMap(dataSourceFactory.getDataSource()
                    , new Function<ItemKeyedDataSourceBase<K, T, L>, LiveData<ResourceBase>>() {
                        @Override
                        public LiveData<ResourceBase> apply(ItemKeyedDataSourceBase<K, T, L> input) {
                            return input.getFurtherLoadState();
                        }
                    });
            pagedListLiveData.addSource(furtherLoadState,
                    new Observer<ResourceBase>() {
                        @Override
                        public void onChanged(@Nullable ResourceBase resourceBase) {
                            // Null states are dropped; each other state is wrapped in a new Event
                            // and posted, so it reaches main-thread observers later, and several
                            // posts before dispatch collapse into the last one.
                            if (resourceBase != null)
                                furtherLoadStateLiveData.postValue(new Event<>(resourceBase));
                        }
                    });
        }
    }

    private void initInitialLoad() {
        if (dataSourceFactory != null) {
            initialLoadState = Transformations.switchMap(dataSourceFactory.getDataSource()
                    , new Function<ItemKeyedDataSourceBase<K, T, L>, LiveData<ResourceBase>>() {
                        @Override
                        public LiveData<ResourceBase> apply(ItemKeyedDataSourceBase<K, T, L> input) {
                            return input.getInitialLoadState();
                        }
                    });
            pagedListLiveData.addSource(initialLoadState,
                    new Observer<ResourceBase>() {
                        @Override
                        public void onChanged(@Nullable ResourceBase resourceBase) {
                            if (resourceBase != null) {
                                // Only a finished load moves lastRefresh: a loading state leaves
                                // it as is, a network error clears it, and any other finished
                                // state stamps the current time.
                                if (!resourceBase.isLoading()) {
                                    if (resourceBase.isNetworkError())
                                        lastRefresh = null;
                                    else
                                        lastRefresh = new Date();
                                }
                                // Posted for every non-null state, loading ones included, after
                                // lastRefresh has been updated.
                                initialLoadStateLiveData.postValue(new Event<>(resourceBase));
                            }
                        }
                    });
        }
    }

    private void initPagedList() {
        if (dataSourceFactory != null) {
            // Placeholders are off and the first load asks for one page only, e.g. a getPageSize()
            // of 20 gives an initial request of 20 items rather than the library default of three
            // pages.
            PagedList.Config newConfig = (new PagedList.Config.Builder())
                    .setEnablePlaceholders(false)
                    .setInitialLoadSizeHint(getPageSize())
                    .setPageSize(getPageSize())
                    .build();
            // Page loads run on appExecutors.pagingThread; a new PagedList is emitted whenever the
            // current data source is invalidated and replaced.
            pagedList = (new LivePagedListBuilder(dataSourceFactory, newConfig))
                    .setFetchExecutor(appExecutors.pagingThread)
                    .build();
            pagedListLiveData.addSource(pagedList,
                    new Observer<PagedList<T>>() {
                        @Override
                        public void onChanged(@Nullable PagedList<T> tPagedList) {
                            if (tPagedList != null) {
                                // postValue rather than setValue, so the list reaches observers on
                                // the main thread at the next dispatch.
                                pagedListLiveData.postValue(tPagedList);
                            }
                        }
                    });
        }
    }

    @Override
    public void onCleared() {
        // Removes the three sources so pagedListLiveData stops observing them once the ViewModel
        // is discarded.
        clearPagedList();
        clearInitialLoad();
        clearFurtherLoad();
        super.onCleared();
    }

    public void setDataSourceFactory(Function<Void, ItemKeyedDataSourceBase.Factory<K, T, L>> dataSourceFactoryFactory) {
        // Old sources are removed before the factory field is overwritten, because the clear
        // methods reach them through the fields that the init calls reassign.
        clearPagedList();
        clearInitialLoad();
        clearFurtherLoad();

        // The function is invoked with null as its only argument; a null function leaves the
        // factory null, and the three init calls then attach nothing.
        this.dataSourceFactory = dataSourceFactoryFactory != null ? dataSourceFactoryFactory.apply(null) : null;

        initPagedList();
        initInitialLoad();
        initFurtherLoad();
    }

    public LiveData<PagedList<T>> getPagedList() {
        return pagedListLiveData;
    }

    /**
     * Used for both the page size and the initial load size hint, and read during construction.
     */
    public abstract int getPageSize();

    public LiveData<Event<ResourceBase>> getFurtherLoadState() {
        return furtherLoadStateLiveData;
    }

    public LiveData<Event<ResourceBase>> getInitialLoadState() {
        return initialLoadStateLiveData;
    }
}
