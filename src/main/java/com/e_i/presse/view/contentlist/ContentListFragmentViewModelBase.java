/*
 * Abstract view model behind ContentListFragmentBase. It builds the paged data source through a
 * factory function given at construction, reports CACHE_IN_MINUTES as its cache duration, and
 * offers analytics tagging methods for list clicks. Each tagging method reads the subclass's
 * screen URL and does nothing when that URL is empty. It also records which first-of-page
 * positions have been tagged, so the fragment tags each page once until a refresh clears the
 * record. It exposes the user's custom page layout from ScreenLayoutRepository.
 */
package com.e_i.presse.view.contentlist;

import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.businessmodel.editorial.ListLink;
import com.e_i.presse.businessmodel.editorial.content.ContentLightList;
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout;
import com.e_i.presse.core.repository.PageKeyedDataSourceBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.readlater.ReadLaterHelper;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.GlobalConfigurationRepository;
import com.e_i.presse.repository.ScreenLayoutRepository;
import com.e_i.presse.repository.content.ContentRepository;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.view.PagedContentListViewModelBase;

import java.util.ArrayList;
import java.util.List;

public abstract class ContentListFragmentViewModelBase extends PagedContentListViewModelBase {

    protected final AppExecutors appExecutors;
    private static final int CACHE_IN_MINUTES = 15;

    private final ScreenLayoutRepository screenLayoutRepository;
    private final LiveData<ScreenLayout> selectedContentBlock;
    /**
     * Adapter positions already tagged as page starts. tagPosition adds to it,
     * hasPositionBeenTagged reads it, and clearTaggedPositions empties it.
     */
    private final List<Integer> taggedFirstContentsOfPagePositions;
    private final Function<Void, PageKeyedDataSourceBase.Factory<ItemBase, ContentLightList>> dateSourceCreationFunction;
    protected final UserCapabilitiesHelper userCapabilitiesHelper;

    public ContentListFragmentViewModelBase(final ContentRepository contentRepository,
                                            final ScreenLayoutRepository screenLayoutRepository,
                                            final GlobalConfigurationRepository globalConfigurationRepository,
                                            AppExecutors appExecutors,
                                            ReadLaterHelper readLaterHelper,
                                            UserCapabilitiesHelper userCapabilitiesHelper,
                                            Function<Void, PageKeyedDataSourceBase.Factory<ItemBase, ContentLightList>> dateSourceCreationFunction) {
        super(contentRepository,
                dateSourceCreationFunction,
                appExecutors,
                readLaterHelper,
                globalConfigurationRepository);
        this.screenLayoutRepository = screenLayoutRepository;
        // The LiveData is fetched once here. setSelectedScreenLayout writes through the repository
        // rather than to this field.
        selectedContentBlock = screenLayoutRepository.getUserCustomPage();
        this.userCapabilitiesHelper = userCapabilitiesHelper;
        this.appExecutors = appExecutors;
        this.dateSourceCreationFunction = dateSourceCreationFunction;
        taggedFirstContentsOfPagePositions = new ArrayList<>();
    }

    public void tagFolderContentOpening(int row, String url, String title) {
        // Every tag method follows this pattern: without a non-empty screen URL, no analytics call
        // is made.
        String screenUrl = getScreenUrl();
        if (!StringUtils.isEmpty(screenUrl)) {
            AnalyticsHelper.ContentList.tagFolderContentOpening(row, url, title, screenUrl);
        }
    }

    public void tagFolderHeaderContentOpening(String url, String title) {
        String screenUrl = getScreenUrl();
        if (!StringUtils.isEmpty(screenUrl)) {
            AnalyticsHelper.ContentList.tagFolderHeaderContentOpening(url, title, screenUrl);
        }
    }

    public void tagFolderReadMore(String readMoreUrl) {
        String screenUrl = getScreenUrl();
        if (!StringUtils.isEmpty(screenUrl)) {
            AnalyticsHelper.ContentList.tagFolderReadMore(readMoreUrl, screenUrl);
        }
    }

    public void tagHeaderContentOpening(String url, String title) {
        String screenUrl = getScreenUrl();
        if (!StringUtils.isEmpty(screenUrl)) {
            AnalyticsHelper.ContentList.tagHeaderContentOpening(url, title, screenUrl);
        }
    }

    public void tagListLinkClicked(ListLink listLink) {
        String screenUrl = getScreenUrl();

        if (listLink != null && !StringUtils.isEmpty(screenUrl)) {
            AnalyticsHelper.ContentList.tagListLinkClick(listLink, screenUrl, null);
        }
    }

    public void tagPosition(int position, int pageNumber) {
        // Tags the screen view for the given page, then records the position. For example,
        // tagPosition(20, 2) tags page 2 and makes hasPositionBeenTagged(20) true until the next
        // clearTaggedPositions.
        tagScreenView(pageNumber);
        taggedFirstContentsOfPagePositions.add(position);
    }

    public void clearTaggedPositions() {
        taggedFirstContentsOfPagePositions.clear();
    }

    @Override
    public PageKeyedDataSourceBase.Factory<ItemBase, ContentLightList> createDataSource() {
        // The function takes Void, so it is applied with null. Each call builds the factory from
        // the function passed to the constructor.
        return dateSourceCreationFunction.apply(null);
    }

    @Override
    public Integer getCacheDuration() {
        // Gives 15 to the base class as the cache duration.
        return CACHE_IN_MINUTES;
    }

    @Nullable
    public abstract String getPageUrl();

    public abstract String getScreenUrl();

    public LiveData<ScreenLayout> getSelectedContentBlock() {
        return selectedContentBlock;
    }

    public boolean hasPositionBeenTagged(int position) {
        return taggedFirstContentsOfPagePositions.contains(position);
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    @Override
    public boolean refreshContents(boolean isUserAuthenticated, boolean isUserAction) {
        return super.refreshContents(isUserAuthenticated, isUserAction);
    }

    public void setSelectedScreenLayout(ScreenLayout screenLayout) {
        // Stores the layout through the repository, the same repository that supplied
        // selectedContentBlock.
        screenLayoutRepository.setUserCustomPage(screenLayout);
    }
    /**
     * The fragment calls this before handing the URL to its host. It tags only when a view model
     * exists.
     */
    public abstract void tagLibraMemoriaOpening();

}
