/*
 * Pages the contents for one keyword, which the ad check also reads as a relative section URL,
 * through the repository's keyword query, and records a scroll-level analytics tag for each page
 * requested. On top of the base placement it can post the list title to a shared LiveData, render
 * items as election items chosen by candidate and position, and prepend one header row to the
 * merged page. That header is either an election-portal link or, when election mode is off, a list
 * of links. Ads are hidden for some section kinds, and the memoria module is placed only when the
 * helper allows it for this keyword.
 */
package com.e_i.presse.repository.content;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.ContentLightList;
import com.e_i.presse.core.repository.PageKeyedDataSourceBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.dfpads.AdSpacing;
import com.e_i.presse.helpers.libramemoria.LibraMemoriaHelper;
import com.e_i.presse.repository.content.object.ContentItem;
import com.e_i.presse.repository.content.object.ElectionContentItem;
import com.e_i.presse.repository.content.object.ElectionContentModel;
import com.e_i.presse.repository.content.object.ElectionContentType;
import com.e_i.presse.repository.content.object.ElectionLinkToPortalItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.repository.content.object.LibraMemoriaItem;
import com.e_i.presse.repository.content.object.ListLinkHeaderItem;
import com.e_i.presse.utils.ContentUtils;
import com.e_i.presse.utils.ElectionUtils;

import java.util.List;

public class ContentsByKeywordDataSource extends ContentsBaseDataSource<ContentLightList> {

    private final String keyword;
    /**
     * When true, contents render as election items and the merged page gets the portal link
     * header.
     */
    private final boolean insertLinkToElectionPortal;
    private final boolean includeFolder;
    /**
     * Passed to ElectionUtils to tell candidate contents apart; it is null when built through the
     * short factory constructor.
     */
    private final String candidatesKeyword;
    /**
     * May be null; the short factory constructor passes null, and convertSpecificData checks for
     * it.
     */
    private final MediatorLiveData<String> listTitleLiveData;
    private final boolean includeListLinks;

    private ContentsByKeywordDataSource(String keyword,
                                        boolean isUserAuthenticated,
                                        boolean shouldDfpAdsBePlaced,
                                        boolean shouldTaboolaAdsBePlaced,
                                        boolean shouldInsertLinkToElectionPortal,
                                        boolean includeFolder,
                                        boolean includeListLinks,
                                        String candidatesKeyword,
                                        AdSpacing adSpacing,
                                        ContentRepository repository,
                                        MediatorLiveData<String> listTitleLiveData,
                                        AppExecutors appExecutors) {
        super(isUserAuthenticated, shouldDfpAdsBePlaced, shouldTaboolaAdsBePlaced, adSpacing, repository, appExecutors);
        this.keyword = keyword;
        this.insertLinkToElectionPortal = shouldInsertLinkToElectionPortal;
        this.includeFolder = includeFolder;
        this.includeListLinks = includeListLinks;
        this.candidatesKeyword = candidatesKeyword;
        this.listTitleLiveData = listTitleLiveData;
    }

    ///////////////////////////////////////////////////////////////////////////
    // CONTROL
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean shouldAdsBeDisplayed() {
        // Ads are hidden when the keyword's section is brand content, an event or an expert
        // statement. An empty keyword always allows ads.
        if (!StringUtils.isEmpty(keyword)) {
            String sectionTitle = ContentUtils.getSectionFromRelativeUrl(keyword);
            return !ContentUtils.isBrandContentEventOrExpertStatement(sectionTitle);

        } else {
            return true;
        }
    }

    @Override
    public boolean shouldLibraModuleBeDisplayed() {
        return LibraMemoriaHelper.INSTANCE.shouldLibraBePlaced(keyword);
    }

    ///////////////////////////////////////////////////////////////////////////
    // INPUT
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public LiveData<ResourceBase<ContentLightList>> getPage(int pageNumber, int pageSize) {
        // The tag is sent each time a page is requested, before the repository call.
        AnalyticsHelper.ContentList.tagScrollLevel(keyword, pageNumber);
        return repository.getPagedContentsByKeyword(keyword, false, includeFolder, pageNumber, pageSize);
    }

    ///////////////////////////////////////////////////////////////////////////
    // OUTPUT
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public ContentItem getContentItem(ContentLight contentLight, int position, boolean isMergedContents) {
        // Only the first item of the merged page can get model A, and only if it is not a
        // candidate. For example, position 0 on a merged page with a non-candidate gives A, and
        // the same item on a non-merged page gives C.
        if (insertLinkToElectionPortal) {
            ElectionContentType contentType = ElectionUtils.getContentType(contentLight.getMainKeyword(), contentLight.getKeywords(), contentLight.getType(), candidatesKeyword);
            ElectionContentModel contentModel;
            if (contentType == ElectionContentType.CANDIDATE) {
                contentModel = ElectionContentModel.C;
            } else {
                contentModel = (isMergedContents && position == 0) ? ElectionContentModel.A : ElectionContentModel.C;
            }
            return new ElectionContentItem(contentModel, contentType, contentLight);

        } else {
            return super.getContentItem(contentLight, position, isMergedContents);
        }
    }

    @Override
    public String getUrlForAdTargeting() {
        // The keyword doubles as the targeting URL for DFP slots.
        return keyword;
    }

    ///////////////////////////////////////////////////////////////////////////
    // MEMORIA MODULE
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void addLibraModule(List<ItemBase> resultList) {
        // No row is added when the edition has no base URL, though the base class still advances
        // globalIndex.
        String baseUrl = LibraMemoriaHelper.INSTANCE.getEditionBaseUrl(keyword);
        if (!StringUtils.isEmpty(baseUrl)) {
            resultList.add(new LibraMemoriaItem(baseUrl));
        }
    }

    @Override
    public List<ItemBase> convertSpecificData(@NonNull ContentLightList model, boolean isMergedContents) {
        // The title is posted for every converted page, before the rows are built.
        if (listTitleLiveData != null) {
            listTitleLiveData.postValue(model.getTitle());
        }

        // Headers are inserted at index 0 after the base conversion, so they sit above every row
        // but are not counted in globalIndex and do not shift ad or module positions.
        List<ItemBase> resultList = super.convertSpecificData(model, isMergedContents);
        // The election link takes precedence; list links are considered only when election mode is
        // off and the merged page has a non-empty link list.
        if (insertLinkToElectionPortal && isMergedContents) {
            resultList.add(0, new ElectionLinkToPortalItem());

        } else if (includeListLinks && isMergedContents && model.getLinks() != null && !model.getLinks().isEmpty()) {
            resultList.add(0, new ListLinkHeaderItem(model.getLinks()));
        }
        return resultList;
    }

    ///////////////////////////////////////////////////////////////////////////
    // INNER CLASS
    ///////////////////////////////////////////////////////////////////////////

    public static class Factory extends ContentsBaseDataSource.Factory {

        private final String keyword;
        private final boolean insertLinkToElectionPortal;
        private final boolean includeFolder;
        private final String candidatesKeyword;
        private final MediatorLiveData<String> listTitleLiveData;
        private final boolean includeListLinks;

        public Factory(String keyword,
                       boolean isUserAuthenticated,
                       boolean shouldDfpAdsBePlaced,
                       boolean shouldTaboolaAdsBePlaced,
                       boolean includeFolder,
                       boolean includeListLinks,
                       AdSpacing adSpacing,
                       ContentRepository repository,
                       AppExecutors appExecutors) {
            // Short form with election mode off, no candidates keyword and no title LiveData.
            this(keyword,
                    isUserAuthenticated,
                    shouldDfpAdsBePlaced,
                    shouldTaboolaAdsBePlaced,
                    false,
                    includeFolder,
                    includeListLinks,
                    null,
                    adSpacing,
                    repository,
                    null,
                    appExecutors);
        }

        public Factory(String keyword,
                       boolean isUserAuthenticated,
                       boolean shouldDfpAdsBePlaced,
                       boolean shouldTaboolaAdsBePlaced,
                       boolean insertLinkToElectionPortal,
                       boolean includeFolder,
                       boolean includeListLinks,
                       String candidatesKeyword,
                       AdSpacing adSpacing,
                       ContentRepository repository,
                       MediatorLiveData<String> listTitleLiveData,
                       AppExecutors appExecutors) {
            super(isUserAuthenticated, shouldDfpAdsBePlaced, shouldTaboolaAdsBePlaced, adSpacing, repository, appExecutors);
            this.keyword = keyword;
            this.insertLinkToElectionPortal = insertLinkToElectionPortal;
            this.includeFolder = includeFolder;
            this.includeListLinks = includeListLinks;
            this.candidatesKeyword = candidatesKeyword;
            this.listTitleLiveData = listTitleLiveData;
        }

        @Override
        public PageKeyedDataSourceBase<ItemBase, ContentLightList> createDataSource() {
            // Each call yields a fresh instance, so placement counters start from their initial
            // values for every new source.
            return new ContentsByKeywordDataSource(keyword, isUserAuthenticated, shouldDfpAdsBePlaced, shouldTaboolaAdsBePlaced,
                    insertLinkToElectionPortal, includeFolder, includeListLinks, candidatesKeyword, adSpacing, repository, listTitleLiveData, appExecutors);
        }
    }
}
