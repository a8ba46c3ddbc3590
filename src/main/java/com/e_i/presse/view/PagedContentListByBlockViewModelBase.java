/*
 * Base view model for a paged list of content blocks that is loaded by key through a data source
 * factory supplied by subclasses. Alongside the inherited paged list, it keeps the latest
 * analytics dimensions and Piano properties of the current data source. It does this by adding
 * their LiveData as sources of pagedListLiveData, and it re-binds them each time the factory is
 * replaced. It also reads the global configuration once to expose the election portal
 * configuration. Subclasses supply the data source, screen URL and cache duration that refresh and
 * the tagging methods depend on. The nested Factory gathers the shared dependencies from the
 * application.
 */
package com.e_i.presse.view;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.ElectionConfiguration;
import com.e_i.presse.businessmodel.ElectionPortalConfiguration;
import com.e_i.presse.businessmodel.GlobalConfiguration;
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions;
import com.e_i.presse.businessmodel.editorial.ListLink;
import com.e_i.presse.businessmodel.editorial.PianoAnalyticProperties;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockList;
import com.e_i.presse.core.extensions.DateExtensionKt;
import com.e_i.presse.core.repository.ItemKeyedDataSourceBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.core.view.ItemKeyedPagedListViewModelBase;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.repository.ScreenLayoutRepository;
import com.e_i.presse.repository.content.ContentRepository;
import com.e_i.presse.repository.content.ScreenLayoutDataSourceBase;
import com.e_i.presse.repository.content.object.BlockListLinkHeaderItem;
import com.e_i.presse.repository.content.object.ItemBase;

import java.util.Date;

public abstract class PagedContentListByBlockViewModelBase
        extends ItemKeyedPagedListViewModelBase<KeywordBlockLayout, ItemBase, KeywordBlockList> {
    protected final ContentRepository contentRepository;
    protected final ScreenLayoutRepository screenLayoutRepository;
    private final ReadLaterHelper readLaterHelper;
    /**
     * Stays null until a successful, final global configuration resource is handled in
     * handleElectionConfiguration.
     */
    protected ElectionConfiguration electionConfiguration;
    /**
     * Keyed by parent article position, with the folder position as the value; filled only by
     * setPosition.
     */
    private SparseIntArray positionMap;

    private final GlobalConfigurationRepository globalConfigurationRepository;
    private final MediatorLiveData<ElectionPortalConfiguration> electionPortalConfigurationLiveData;
    /**
     * Latest values pushed by the current data source; null until its LiveData emits while
     * pagedListLiveData is observed.
     */
    private AnalyticsDimensions dimensions;
    private PianoAnalyticProperties pianoAnalyticProperties;

    /**
     * Kept as fields so clearDimensions can detach exactly the sources that initDimensions
     * attached.
     */
    private LiveData<AnalyticsDimensions> dimensionsLiveData;
    private LiveData<PianoAnalyticProperties> pianoAnalyticPropertiesLiveData;

    public PagedContentListByBlockViewModelBase(ContentRepository contentRepository,
                                                ScreenLayoutRepository screenLayoutRepository,
                                                Function<Void, ItemKeyedDataSourceBase.Factory<KeywordBlockLayout, ItemBase, KeywordBlockList>> dataSourceFactoryBuilder,
                                                AppExecutors appExecutors,
                                                ReadLaterHelper readLaterHelper,
                                                @NonNull GlobalConfigurationRepository globalConfigurationRepository) {
        super(dataSourceFactoryBuilder, appExecutors);
        this.contentRepository = contentRepository;
        this.screenLayoutRepository = screenLayoutRepository;
        this.readLaterHelper = readLaterHelper;
        this.positionMap = new SparseIntArray();
        this.globalConfigurationRepository = globalConfigurationRepository;

        this.electionPortalConfigurationLiveData = new MediatorLiveData<>();

        // The dimension sources are not bound here; initDimensions runs from setDataSourceFactory
        // once a factory is installed.
        handleElectionConfiguration();
    }

    private void clearDimensions() {
        // pagedListLiveData may not exist yet, and both source fields stay null until
        // initDimensions has run, so each is checked before removal.
        if (pagedListLiveData != null) {
            if (dimensionsLiveData != null) pagedListLiveData.removeSource(dimensionsLiveData);
            if (pianoAnalyticPropertiesLiveData != null) pagedListLiveData.removeSource(pianoAnalyticPropertiesLiveData);
        }
    }

    private void handleElectionConfiguration() {
        LiveData<? extends ResourceBase> globalConfigurationLiveData = globalConfigurationRepository.getGlobalConfiguration();
        // A MediatorLiveData observes its sources only while it has active observers, so
        // electionConfiguration is filled only once something observes
        // getElectionPortalConfigurationLiveData.
        electionPortalConfigurationLiveData.addSource(globalConfigurationLiveData, resource -> {
            if (resource != null && resource.isFinal()) {
                // Intermediate, non-final resources are ignored; the source is detached on the
                // first final one, so the configuration is read at most once per view model.
                electionPortalConfigurationLiveData.removeSource(globalConfigurationLiveData);
                if (resource.isSuccess() && resource.getData() != null) {
                    electionConfiguration = ((GlobalConfiguration) resource.getData()).getElectionConfiguration();

                    // When the election configuration is null, nothing is posted and observers
                    // receive no value; postValue delivers the portal configuration on the main
                    // thread.
                    if (((GlobalConfiguration) resource.getData()).getElectionConfiguration() != null)
                        electionPortalConfigurationLiveData.postValue(
                                ((GlobalConfiguration) resource.getData()).getElectionConfiguration().getPortalConfiguration()
                        );
                }
            }
        });
    }

    private void initDimensions() {
        if (dataSourceFactory != null) {
            // switchMap follows the factory's data source LiveData: each new data source the
            // factory publishes replaces the dimensions stream with that source's own. The cast
            // requires every data source from this factory to be a ScreenLayoutDataSourceBase.
            dimensionsLiveData = Transformations.switchMap(
                    dataSourceFactory.getDataSource(),
                    dataSource -> ((ScreenLayoutDataSourceBase) dataSource).getDimensions());
            pianoAnalyticPropertiesLiveData = Transformations.switchMap(
                    dataSourceFactory.getDataSource(),
                    dataSource -> ((ScreenLayoutDataSourceBase) dataSource).getPianoAnalyticProperties());
            // Attaching to pagedListLiveData keeps these streams observed exactly as long as the
            // paged list itself is observed.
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

    public abstract ItemKeyedDataSourceBase.Factory<KeywordBlockLayout, ItemBase, KeywordBlockList> createDataSource();
    public abstract @Nullable String getPageUrl();

    public abstract String getScreenUrl();

    public abstract Integer getCacheDuration();

    /**
     * Returns true only when a new factory was installed, and false when no data source is loaded
     * yet or the cache is still fresh. For example, with lastRefresh at 10:00 and a cache duration
     * of 5, a non-manual call at 10:03 returns false, while one at 10:06 rebuilds.
     */
    public boolean refresh(boolean isManualAction) {
        if (dataSourceFactory != null &&
                dataSourceFactory.getDataSource() != null &&
                dataSourceFactory.getDataSource().getValue() != null) {
            // A manual action or a missing lastRefresh always forces a reload; otherwise the
            // current time must be past lastRefresh shifted through _addMinutes by
            // getCacheDuration().
            if (!(isManualAction ||
                    lastRefresh == null ||
                    new Date().after(DateExtensionKt._addMinutes(lastRefresh, getCacheDuration())))) {
                return false;
            }

            // Passing a builder that calls createDataSource goes through this class's override, so
            // the dimension sources are re-bound to the new factory.
            setDataSourceFactory(
                    unused -> createDataSource()
            );

            return true;
        }

        return false;
    }

    public AnalyticsDimensions getDimensions() {
        return dimensions;
    }

    public PianoAnalyticProperties getPianoAnalyticProperties(){ return pianoAnalyticProperties; }

    @Override
    public void setDataSourceFactory(Function<Void, ItemKeyedDataSourceBase.Factory<KeywordBlockLayout, ItemBase, KeywordBlockList>> builder) {
        // Order matters: clearDimensions removes the sources tied to the old factory, the
        // superclass installs the new one, and only then can initDimensions bind to the new
        // factory's data source.
        clearDimensions();
        super.setDataSourceFactory(builder);
        initDimensions();
    }

    public SparseIntArray getPosition() {
        return positionMap;
    }

    /**
     * Uses SparseIntArray.append, which falls back to a regular put for non-increasing keys, so a
     * repeated parentArticlePosition overwrites the earlier folder position.
     */
    public void setPosition(int folderPosition, int parentArticlePosition) {
        positionMap.append(parentArticlePosition, folderPosition);
    }

    public abstract void tagScreenViewInternal();

    public void tagScreenView() {
        // Nothing is tagged until an initial load state exists and its content reports success.
        Event<ResourceBase> initialLoadState = getInitialLoadState().getValue();
        if (initialLoadState == null) return;

        if (initialLoadState.peekContent() != null && initialLoadState.peekContent().isSuccess())
            tagScreenViewInternal();
    }

    public void tagClickGenericModule(String moduleTitle, String moduleLabel, String moduleUrl, int moduleIndex) {
        AnalyticsHelper.tagClickGenericModule(moduleTitle, moduleLabel, moduleUrl, moduleIndex);
    }

    public abstract void tagContentOpening(ContentLight content);

    /**
     * Like the other folder and header tagging methods, this one sends nothing when the subclass
     * returns an empty screen URL.
     */
    public void tagFolderHeaderContentOpening(String destinationURL, String destinationPianoName) {
        String screenUrl = getScreenUrl();
        if (StringUtils.isEmpty(screenUrl)) return;

        AnalyticsHelper.ContentList.tagFolderHeaderContentOpening(destinationURL, destinationPianoName, screenUrl);
    }

    public void tagFolderContentOpening(int itemIndex, String destinationURL, String destinationPianoName) {
        String screenUrl = getScreenUrl();
        if (StringUtils.isEmpty(screenUrl)) return;

        AnalyticsHelper.ContentList.tagFolderContentOpening(itemIndex, destinationURL, destinationPianoName, screenUrl);
    }

    public void tagFolderReadMore(String destinationURL) {
        String screenUrl = getScreenUrl();
        if (StringUtils.isEmpty(screenUrl)) return;
        AnalyticsHelper.ContentList.tagFolderReadMore(destinationURL, screenUrl);
    }

    public void tagHeaderContentOpening(String destinationURL, String destinationPianoName) {
        String screenUrl = getScreenUrl();
        if (StringUtils.isEmpty(screenUrl)) return;
        AnalyticsHelper.ContentList.tagHeaderContentOpening(destinationURL, destinationPianoName, screenUrl);
    }

    public void tagListLinkClicked(BlockListLinkHeaderItem blockListLinkHeaderItem, ListLink clickedLink) {
        String screenUrl = getScreenUrl();
        // The tracking detail comes from the header item, so a null item, a null link or an empty
        // screen URL skips tagging.
        if (blockListLinkHeaderItem == null || clickedLink == null || StringUtils.isEmpty(screenUrl)) return;

        AnalyticsHelper.ContentList.tagListLinkClick(clickedLink, screenUrl, blockListLinkHeaderItem.getTrackingDetail());
    }

    /**
     * The flag passed is whether the content is already in read-later storage at the moment of the
     * call; null content sends nothing.
     */
    public void tagClickOnReadLaterButton(ContentLight contentToBeSaved) {
        if (contentToBeSaved != null)
            AnalyticsHelper
                    .tagClickOnReadLaterInContentList(
                            readLaterHelper.contentAlreadyAddedInStorage(contentToBeSaved),
                            contentToBeSaved.getUrl()
                    );
    }

    public void tagClickOnFolderReadLaterButton(ContentLight contentToBeSaved) {
        if (contentToBeSaved != null)
            AnalyticsHelper
                    .tagClickOnReadLaterInFolder(
                            readLaterHelper.contentAlreadyAddedInStorage(contentToBeSaved),
                            contentToBeSaved.getUrl()
                    );
    }

    public LiveData<ElectionPortalConfiguration> getElectionPortalConfigurationLiveData() {
        return electionPortalConfigurationLiveData;
    }

    /**
     * Base for subclass factories: it collects the repositories, helpers and executors from the
     * application once, so subclasses can pass them to their view model constructors.
     */
    public static abstract class Factory extends ViewModelProvider.NewInstanceFactory {
        protected final ContentRepository contentRepository;
        protected final ScreenLayoutRepository screenLayoutRepository;
        protected final ReadLaterHelper readLaterHelper;
        protected final AppExecutors appExecutors;
        protected final UserCapabilitiesHelper userCapabilitiesHelper;
        protected final GlobalConfigurationRepository globalConfigurationRepository;

        public Factory(@NonNull BaseApplication application) {
            this.contentRepository = application.getContentRepository();
            this.screenLayoutRepository = application.getScreenLayoutRepository();
            this.readLaterHelper = application.getReadLaterHelper();
            this.appExecutors = application.getAppExecutors();
            this.userCapabilitiesHelper = application.getUserCapabilitiesHelper();
            this.globalConfigurationRepository = application.getGlobalConfigurationRepository();
        }
    }
}
