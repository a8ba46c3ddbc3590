/*
 * Base view model for a page-keyed list of content items, with the page size taken from
 * ApplicationData. When a factory exists at construction, it binds the current data source's
 * analytics dimensions and Piano properties as sources of pagedListLiveData and caches their
 * latest values. It reads the global configuration once to expose the election configuration.
 * refreshContents replaces the data source factory only when the action is manual or the cache has
 * expired, and tagScreenView forwards a page number to the subclass only after a successful
 * initial load.
 */
package com.e_i.presse.view;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.ApplicationData;
import com.e_i.presse.businessmodel.ElectionConfiguration;
import com.e_i.presse.businessmodel.GlobalConfiguration;
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions;
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.ContentLightList;
import com.e_i.presse.businessmodel.editorial.content.ContentType;
import com.e_i.presse.core.extensions.DateExtensionKt;
import com.e_i.presse.core.repository.PageKeyedDataSourceBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.core.view.PageKeyedPagedListViewModelBase;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.repository.content.ContentRepository;
import com.e_i.presse.repository.content.ContentsBaseDataSource;
import com.e_i.presse.repository.content.object.ItemBase;

import java.util.Date;

public abstract class PagedContentListViewModelBase extends PageKeyedPagedListViewModelBase<ItemBase, ContentLightList> {

    protected ElectionConfiguration electionConfiguration;
    protected final ContentRepository contentRepository;
    protected final ReadLaterHelper readLaterHelper;
    /**
     * Latest values from the data source; null until its LiveData emits while pagedListLiveData is
     * observed.
     */
    private AnalyticsDimensions dimensions;
    private PianoAnalyticProperties pianoAnalyticProperties;

    private LiveData<AnalyticsDimensions> dimensionsLiveData;
    private LiveData<PianoAnalyticProperties> pianoAnalyticPropertiesLiveData;

    /**
     * Protected, so subclasses can observe the election configuration or add sources to it.
     */
    protected MediatorLiveData<ElectionConfiguration> electionConfigurationLiveData;
    private final GlobalConfigurationRepository globalConfigurationRepository;

    public PagedContentListViewModelBase(
            ContentRepository contentRepository,
            Function<Void, PageKeyedDataSourceBase.Factory<ItemBase, ContentLightList>> dataSourceFactoryBuilder,
            AppExecutors appExecutors,
            ReadLaterHelper readLaterHelper,
            @NonNull GlobalConfigurationRepository globalConfigurationRepository
    ) {
        super(dataSourceFactoryBuilder, appExecutors);

        this.contentRepository = contentRepository;
        this.readLaterHelper = readLaterHelper;
        this.globalConfigurationRepository = globalConfigurationRepository;
        this.electionConfigurationLiveData = new MediatorLiveData<>();
        handleElectionConfiguration();
        // Dimension sources are bound only here, to whichever factory exists once the superclass
        // constructor returns; with no factory, nothing is attached.
        initDimensions();
    }

    @Override
    public int getPageSize() {
        return ApplicationData.getNumberOfContentsPerPage();
    }

    private void clearDimensions() {
        if (pagedListLiveData != null) {
            if (dimensionsLiveData != null) pagedListLiveData.removeSource(dimensionsLiveData);
            if (pianoAnalyticPropertiesLiveData != null) pagedListLiveData.removeSource(pianoAnalyticPropertiesLiveData);
        }
    }

    private void handleElectionConfiguration() {
        LiveData<? extends ResourceBase> globalConfigurationLiveData;
        globalConfigurationLiveData = globalConfigurationRepository.getGlobalConfiguration();
        // Follows the same read-once pattern: the first final resource detaches the source. Unlike
        // the block variant, the election configuration is posted even when it is null, so
        // observers can receive null.
        electionConfigurationLiveData.addSource(
                globalConfigurationLiveData, resource -> {
                    if (resource != null && resource.isFinal()) {
                        electionConfigurationLiveData.removeSource(globalConfigurationLiveData);

                        if (resource.isSuccess() && resource.getData() != null) {
                            electionConfiguration = ((GlobalConfiguration) resource.getData()).getElectionConfiguration();
                            electionConfigurationLiveData.postValue(
                                    ((GlobalConfiguration) resource.getData()).getElectionConfiguration()
                            );
                        }
                    }
                }
        );
    }

    private void initDimensions() {
        if (dataSourceFactory != null) {
            // The cast requires every data source from this factory to be a
            // ContentsBaseDataSource; switchMap moves to each new data source the factory
            // publishes.
            dimensionsLiveData = Transformations.switchMap(
                    dataSourceFactory.getDataSource(),
                    dataSource -> ((ContentsBaseDataSource) dataSource).getDimensions());
            pianoAnalyticPropertiesLiveData = Transformations.switchMap(
                    dataSourceFactory.getDataSource(),
                    dataSource -> ((ContentsBaseDataSource) dataSource).getPianoAnalyticProperties());
            pagedListLiveData.addSource(dimensionsLiveData, dimensions -> this.dimensions = dimensions);
            pagedListLiveData.addSource(pianoAnalyticPropertiesLiveData, pianoAnalyticProperties -> this.pianoAnalyticProperties = pianoAnalyticProperties);
        }
    }

    @Override
    public void onCleared() {
        // Sources are detached before the superclass clears its own state.
        clearDimensions();
        super.onCleared();
    }

    public abstract PageKeyedDataSourceBase.Factory<ItemBase, ContentLightList> createDataSource();
    public abstract Integer getCacheDuration();

    /**
     * Returns true only when a new factory was installed. A null cache duration counts as expired,
     * so refreshing always happens. With lastRefresh at 10:00 and a duration of 5, a non-manual
     * call at 10:03 returns false, while one at 10:06 rebuilds.
     */
    public boolean refreshContents(boolean isUserAuthenticated, boolean isManualAction) {
        if (dataSourceFactory != null &&
                dataSourceFactory.getDataSource() != null &&
                dataSourceFactory.getDataSource().getValue() != null) {
            // The null check on getCacheDuration() comes before its use in _addMinutes, so the
            // Integer is never unboxed when it is null.
            if (!(isManualAction || lastRefresh == null || getCacheDuration() == null ||
                    new Date().after(DateExtensionKt._addMinutes(lastRefresh, getCacheDuration())))) {
                return false;
            }

            // This class does not override setDataSourceFactory, so the dimension sources bound in
            // the constructor are not re-bound to the new factory here.
            setDataSourceFactory(
                    unused -> createDataSource()
            );

            return true;
        }

        return false;
    }

    public abstract void callAnalyticsHelper(int pageNumber);
    /**
     * Forwards the page number to callAnalyticsHelper only when an initial load state exists and
     * its content reports success; otherwise nothing is tagged.
     */
    public void tagScreenView(int pageNumber) {
        Event<ResourceBase> initialLoadState = getInitialLoadState().getValue();
        if (initialLoadState == null) return;

        if (initialLoadState.peekContent() != null && initialLoadState.peekContent().isSuccess())
            callAnalyticsHelper(pageNumber);
    }

    public void tagClickGenericModule(String moduleTitle, String moduleLabel, String moduleUrl, int moduleIndex) {
        AnalyticsHelper.tagClickGenericModule(moduleTitle, moduleLabel, moduleUrl, moduleIndex);
    }

    public AnalyticsDimensions getDimensions() {
        return dimensions;
    }

    public PianoAnalyticProperties getPianoAnalyticProperties(){ return pianoAnalyticProperties; }

    public abstract void tagContentOpening(ContentLight content, ContentType type);

    /**
     * Sends whether the content is already in read-later storage when called; null content sends
     * nothing.
     */
    public void tagClickOnReadLaterButton(ContentLight contentToBeSaved) {
        if (contentToBeSaved != null)
            AnalyticsHelper
                    .tagClickOnReadLaterInContentList(
                            readLaterHelper.contentAlreadyAddedInStorage(contentToBeSaved),
                            contentToBeSaved.getUrl()
                    );
    }

    /**
     * Same flag as tagClickOnReadLaterButton, but reported through the folder-specific analytics
     * call.
     */
    public void tagClickOnFolderReadLaterButton(ContentLight contentToBeSaved) {
        if (contentToBeSaved != null)
            AnalyticsHelper
                    .tagClickOnReadLaterInFolder(
                            readLaterHelper.contentAlreadyAddedInStorage(contentToBeSaved),
                            contentToBeSaved.getUrl()
                    );
    }

    public LiveData<ElectionConfiguration> getElectionConfigurationLiveData() {
        return electionConfigurationLiveData;
    }
}
