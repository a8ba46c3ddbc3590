/*
 * Pages contents filtered by a type and a keyword through the repository's type query, using the
 * keyword both as ad targeting URL and to decide whether ads are shown. The memoria module is
 * never placed. When the merged page carries a non-empty link list, a link header row is prepended
 * above the converted rows with no flag to switch it off, which is unlike the keyword source.
 */
package com.e_i.presse.repository.content;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.businessmodel.editorial.content.ContentLightList;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.dfpads.AdSpacing;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.repository.content.object.ListLinkHeaderItem;
import com.e_i.presse.utils.ContentUtils;

import java.util.List;

public class ContentsByTypeDataSource extends ContentsBaseDataSource<ContentLightList> {

    private final String typeFilter;
    private final String keyword;
    private final boolean includeFolder;

    private ContentsByTypeDataSource(String typeFilter,
                                     String keyword,
                                     boolean includeFolder,
                                     boolean isUserAuthenticated,
                                     boolean shouldDfpAdsBePlaced,
                                     boolean shouldTaboolaAdsBePlaced,
                                     AdSpacing adSpacing,
                                     ContentRepository repository,
                                     AppExecutors appExecutors) {
        super(isUserAuthenticated, shouldDfpAdsBePlaced, shouldTaboolaAdsBePlaced, adSpacing, repository, appExecutors);
        this.typeFilter = typeFilter;
        this.keyword = keyword;
        this.includeFolder = includeFolder;
    }

    ///////////////////////////////////////////////////////////////////////////
    // CONTROL
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public String getUrlForAdTargeting() {
        // The keyword is also what DFP targeting receives.
        return keyword;
    }

    @Override
    public boolean shouldAdsBeDisplayed() {
        // for brand content, event and expert statement do not display ad
        if (!StringUtils.isEmpty(keyword)) {
            // An empty keyword skips this check and allows ads.
            String sectionTitle = ContentUtils.getSectionFromRelativeUrl(keyword);
            return !ContentUtils.isBrandContentEventOrExpertStatement(sectionTitle);

        } else {
            return true;
        }
    }

    @Override
    public boolean shouldLibraModuleBeDisplayed() {
        // False here means the base class never calls addLibraModule for this source.
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // INPUT
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public LiveData<ResourceBase<ContentLightList>> getPage(int pageNumber, int pageSize) {
        // typeFilter and keyword are both passed to the query, together with the folder option.
        return repository.getPagedContentsByType(typeFilter, keyword, includeFolder, pageNumber, pageSize);
    }

    ///////////////////////////////////////////////////////////////////////////
    // OUTPUT
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public List<ItemBase> convertSpecificData(@NonNull ContentLightList model, boolean isMergedContents) {
        // Base placement runs first, so the header added below is not counted in globalIndex and
        // leaves ad positions unchanged.
        List<ItemBase> resultList = super.convertSpecificData(model, isMergedContents);

        // Only the merged page can get the header, and only when its link list is non-null and
        // non-empty.
        if (isMergedContents && model.getLinks() != null && !model.getLinks().isEmpty()) {
            resultList.add(0, new ListLinkHeaderItem(model.getLinks()));
        }
        return resultList;
    }

    ///////////////////////////////////////////////////////////////////////////
    // MEMORIA MODULE
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void addLibraModule(List<ItemBase> resultList) {
        //We never add a memoria module in type lists
    }

    ///////////////////////////////////////////////////////////////////////////
    // INNER CLASS
    ///////////////////////////////////////////////////////////////////////////

    public static class Factory extends ContentsBaseDataSource.Factory {

        private final String typeFilter;
        private final String keyword;
        private final boolean includeFolder;

        public Factory(String typeFilter,
                       String keyword,
                       boolean includeFolder,
                       boolean isUserAuthenticated,
                       boolean shouldDfpAdsBePlaced,
                       boolean shouldTaboolaAdsBePlaced,
                       AdSpacing adSpacing,
                       ContentRepository repository,
                       AppExecutors appExecutors) {
            super(isUserAuthenticated, shouldDfpAdsBePlaced, shouldTaboolaAdsBePlaced, adSpacing, repository, appExecutors);
            this.typeFilter = typeFilter;
            this.keyword = keyword;
            this.includeFolder = includeFolder;
        }

        @Override
        public ContentsBaseDataSource createDataSource() {
            // Each call builds a new source whose counters start from their initial values.
            return new ContentsByTypeDataSource(typeFilter, keyword, includeFolder, isUserAuthenticated, shouldDfpAdsBePlaced, shouldTaboolaAdsBePlaced, adSpacing, repository, appExecutors);
        }
    }
}
