/*
 * Pages search results for a search string through the repository's search query. Ads and the
 * memoria module are always switched off by the overrides, so each page is content rows plus, when
 * the model supplies one, the auto-written bloc row.
 */
package com.e_i.presse.repository.content;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.businessmodel.editorial.content.ContentLightList;
import com.e_i.presse.core.repository.PageKeyedDataSourceBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.helpers.dfpads.AdSpacing;
import com.e_i.presse.repository.content.object.ItemBase;

import java.util.List;

public class ContentsBySearchDataSource extends ContentsBaseDataSource<ContentLightList> {

    private final String searchString;

    private ContentsBySearchDataSource(String searchString,
                                       boolean isUserAuthenticated,
                                       boolean shouldDfpAdsBePlaced,
                                       boolean shouldTaboolaAdsBePlaced,
                                       AdSpacing adSpacing,
                                       ContentRepository repository,
                                       AppExecutors appExecutors) {
        super(isUserAuthenticated, shouldDfpAdsBePlaced, shouldTaboolaAdsBePlaced, adSpacing, repository, appExecutors);
        this.searchString = searchString;
    }

    @Override
    public LiveData<ResourceBase<ContentLightList>> getPage(int pageNumber, int pageSize) {
        // Pages are fetched as is, with no analytics tag.
        return repository.getPagedContentsBySearch(searchString, pageNumber, pageSize);
    }

    @Override
    public void addLibraModule(List<ItemBase> resultList) {
        //We never add a memoria module in search
    }

    @Override
    public String getUrlForAdTargeting() {
        // Never read for placement, since ads are always off for this source.
        return "";
    }

    @Override
    public boolean shouldAdsBeDisplayed() {
        // Because this is always false, the base class never runs ad placement, whatever ad flags
        // or spacing the factory was given.
        return false;
    }

    @Override
    public boolean shouldLibraModuleBeDisplayed() {
        return false;
    }

    public static class Factory extends ContentsBaseDataSource.Factory {

        private final String searchString;

        public Factory(String searchString,
                       boolean isUserAuthenticated,
                       ContentRepository repository,
                       AppExecutors appExecutors) {
            // Short form with both ad flags off and no AdSpacing.
            this(searchString, isUserAuthenticated, false, false, null, repository, appExecutors);
        }

        public Factory(String searchString,
                       boolean isUserAuthenticated,
                       boolean shouldDfpAdsBePlaced,
                       boolean shouldTaboolaAdsBePlaced,
                       AdSpacing adSpacing,
                       ContentRepository repository,
                       AppExecutors appExecutors) {
            super(isUserAuthenticated, shouldDfpAdsBePlaced, shouldTaboolaAdsBePlaced, adSpacing, repository, appExecutors);
            this.searchString = searchString;
        }

        @NonNull
        @Override
        public PageKeyedDataSourceBase<ItemBase, ContentLightList> createDataSource() {
            // Each new source gets fresh placement counters.
            return new ContentsBySearchDataSource(searchString, isUserAuthenticated, shouldDfpAdsBePlaced, shouldTaboolaAdsBePlaced, adSpacing, repository, appExecutors);
        }
    }
}
