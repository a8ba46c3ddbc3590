/*
 * Holds the current search phrase and builds the paged data source for it on top of a base
 * paged-content view model. The phrase starts as the one given to the Factory. searchContents
 * either refreshes when the phrase is unchanged, or stores the new phrase and installs a new data
 * source factory. Screen analytics send the phrase with the base's analytics properties and
 * dimensions, content-opening tagging does nothing, and no cache duration is given.
 */
package com.e_i.presse.view.search;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.ContentLightList;
import com.e_i.presse.businessmodel.editorial.content.ContentType;
import com.e_i.presse.core.repository.PageKeyedDataSourceBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.repository.content.ContentRepository;
import com.e_i.presse.repository.content.ContentsBySearchDataSource;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.view.PagedContentListViewModelBase;

import java.util.ArrayList;
import java.util.List;

class SearchFragmentViewModel extends PagedContentListViewModelBase {
    private String search;

    private AppExecutors appExecutors;

    /**
     * Positions checked by hasPositionBeenTagged; the list starts empty for each new view model.
     */
    private List<Integer> taggedFirstContentsOfPagePositions;

    @Override
    public void callAnalyticsHelper(int pageNumber) {
        // pageNumber is ignored, and nothing is sent while the phrase is empty.
        if (!StringUtils.isEmpty(search)) {
            AnalyticsHelper.tagSearchListScreen(search, getPianoAnalyticProperties(), getDimensions());
        }
    }

    public void searchContents(String search) {
        if (!StringUtils.isEmpty(search)) {
            // Submitting the same phrase refreshes with the indicator and the current
            // authentication state instead of rebuilding the source.
            if (search.equals(this.search)) {
                refreshContents(SessionData.isUserAuthenticated(),true);
            } else {
                this.search = search;
                // The lambda ignores its argument, captures the new phrase and reads the
                // authentication state each time it runs.
                setDataSourceFactory(fragment -> new ContentsBySearchDataSource.Factory(search, SessionData.isUserAuthenticated(), contentRepository, appExecutors));
            }
        }
    }

    /**
     * Private, so instances come only from the Factory below.
     */
    private SearchFragmentViewModel(ContentRepository contentRepository, GlobalConfigurationRepository globalConfigurationRepository, String search, AppExecutors appExecutors, ReadLaterHelper readLaterHelper) {
        // This lambda captures the constructor's phrase, while createDataSource reads the field
        // and so follows any phrase set later by searchContents.
        super(contentRepository, fragment -> new ContentsBySearchDataSource.Factory(search, SessionData.isUserAuthenticated(), contentRepository, appExecutors), appExecutors, readLaterHelper, globalConfigurationRepository);

        this.search = search;
        this.appExecutors = appExecutors;

        taggedFirstContentsOfPagePositions = new ArrayList<>();
    }

    @Override
    public PageKeyedDataSourceBase.Factory<ItemBase, ContentLightList> createDataSource() {
        // Authentication state is read on each call, so a source built after login or logout
        // reflects it.
        return new ContentsBySearchDataSource.Factory(search, SessionData.isUserAuthenticated(), contentRepository, appExecutors);
    }

    @Override
    public void tagContentOpening(ContentLight content, ContentType contentType) {

    }

    @Override
    public Integer getCacheDuration() {
        return null;
    }

    public String getSearch() {
        return search;
    }

    public boolean hasPositionBeenTagged(int position) {
        // Linear search over a list of boxed Integers.
        return taggedFirstContentsOfPagePositions.contains(position);
    }

    /**
     * Collects its dependencies from the application once at construction. create ignores
     * modelClass and always returns a SearchFragmentViewModel through an unchecked cast.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private final ContentRepository contentRepository;
        private final GlobalConfigurationRepository globalConfigurationRepository;
        private final AppExecutors appExecutors;

        private final String search;

        private final ReadLaterHelper readLaterHelper;

        public Factory(@NonNull BaseApplication application, String search) {
            super();

            contentRepository = application.getContentRepository();
            globalConfigurationRepository = application.getGlobalConfigurationRepository();
            readLaterHelper = application.getReadLaterHelper();
            appExecutors = application.getAppExecutors();

            this.search = search;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // noinspection unchecked
            return (T) new SearchFragmentViewModel(contentRepository, globalConfigurationRepository, search, appExecutors, readLaterHelper);
        }
    }
}
