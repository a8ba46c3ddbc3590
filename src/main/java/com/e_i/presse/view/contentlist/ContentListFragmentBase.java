/*
 * Abstract fragment that shows a paged list of items in a RecyclerView. It turns adapter click
 * callbacks into calls on the ContentListFragmentListener plus analytics tags on the view model,
 * and drives the two ad loader helpers through the fragment lifecycle. onCreateView builds the
 * adapter and list first. onActivityCreated then creates the view model through the subclass and
 * wires LiveData observers that push each new PagedList into that adapter. Page-view tagging is a
 * handshake: the adapter reports a bound first-of-page item, the scroll listener tags it once it
 * is fully visible, and the view model remembers tagged positions until a started refresh clears
 * them.
 */
package com.e_i.presse.view.contentlist;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.ListLink;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper;
import com.e_i.presse.helpers.nativeads.taboola.TaboolaLoaderHelper;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.repository.content.object.ContentItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.repository.content.object.ListLinkHeaderItem;
import com.e_i.presse.view.LoadingFragmentBase;
import com.e_i.presse.view.PagedContentListViewModelBase;
import com.e_i.presse.view.PagedListWithLoaderAdapterBase;
import com.e_i.presse.view.SwipeRefreshFragmentBase;
import com.e_i.presse.view.SwipeRefreshWithLoaderFragmentBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ContentListFragmentBase<V extends ContentListFragmentViewModelBase> extends SwipeRefreshWithLoaderFragmentBase<ContentListFragmentListener> implements ContentListAdapter.Listener, ContentListAdapter.Provider{

    protected ContentListAdapter adapter;
    protected RecyclerView recyclerView;

    protected V viewModel;
    /**
     * Position of the latest bound first-of-page item still waiting to be tagged. 0 doubles as
     * "nothing pending", so handleScrollChange ignores a page starting at position 0.
     */
    private int nextFirstContentOfPagePosition = 0;

    /**
     * Both helpers are created lazily by their getters. onDestroyView destroys and nulls the Dfp
     * helper, so a later view gets a new one, while the Taboola helper instance is kept.
     */
    private DfpAdLoaderHelper dfpAdLoaderHelper;
    private TaboolaLoaderHelper taboolaLoaderHelper;

    @Nullable
    private ContentLight getSelectedContent(int position) {
        PagedList<ItemBase> contents = viewModel.getPagedList().getValue();
        if(contents != null && contents.size() > 0 && position >= 0 && position < contents.size()) {
            ItemBase item = contents.get(position);
            if (item instanceof  ContentItem) {
                return ((ContentItem) item).content;
            }
        }
        return null;
    }

    @Nullable
    private ListLink getSelectedListLink(int contentItemRow, int row) {
        PagedList<ItemBase> contentItems = viewModel.getPagedList().getValue();
        if(contentItems != null && contentItems.size() > 0 && contentItemRow >= 0 && contentItemRow < contentItems.size()) {
            ItemBase item = contentItems.get(contentItemRow);
            if (item instanceof ListLinkHeaderItem) {
                List<ListLink> listLinks = ((ListLinkHeaderItem) item).getLinks();
                if (listLinks.size() > 0 && row >= 0 && row < listLinks.size()) {
                    return listLinks.get(row);
                }
            }
        }
        return null;
    }

    /**
     * Runs on every scroll event. When the last completely visible row reaches the pending
     * position, it tags that page with the item's own page number. For example, with pending 20, a
     * last visible row of 19 waits; at 21, if item 20 is a first-of-page ContentItem of page 2, it
     * calls tagPosition(20, 2).
     */
    private void handleScrollChange() {

        if (viewModel != null && recyclerView != null && nextFirstContentOfPagePosition > 0 && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if(lastVisibleItemPosition >= nextFirstContentOfPagePosition){
                PagedList<ItemBase> items = viewModel.getPagedList().getValue();
                if (items != null && items.size() > 0 && nextFirstContentOfPagePosition >= 0 && nextFirstContentOfPagePosition < items.size()) {
                    ItemBase item = items.get(nextFirstContentOfPagePosition);
                    if (item instanceof ContentItem) {
                        ContentItem contentItem = (ContentItem) item;
                        if (contentItem.getIsFirstOfPage()) {
                            viewModel.tagPosition(nextFirstContentOfPagePosition, contentItem.getPageNumber());
                        }
                    }
                }
                // Cleared even when the item was not tagged, so a position whose item changed is
                // not retried on every later scroll.
                nextFirstContentOfPagePosition = 0;
            }
        }
    }

    private void refreshContents(boolean isUserAction) {
        // Ad helpers are reset and tagged positions forgotten only when the view model reports
        // that a refresh actually started, so every page can be tagged again on the new data.
        if (viewModel != null && viewModel.refreshContents(isUserAuthenticated(), isUserAction)) {
            getDfpAdLoaderHelper().onRefresh();
            getTaboolaLoaderHelper().onPageRefresh();
            viewModel.clearTaggedPositions();
        }
    }

    @Override
    public void firstContentOfPageHasBeenBound(int position) {
        if (viewModel != null  && !viewModel.hasPositionBeenTagged(position)) {
           nextFirstContentOfPagePosition = position;
        }
    }

    @Override
    public int getAvailableWidth() {
        // Converts pixels to dp by dividing by density and truncating. For example, a 1080 px wide
        // list at density 3.0 gives 360.
        float density = getResources().getDisplayMetrics().density;

        // Width in dp, falling back to the screen width while the list is not measured yet
        int availableWidth = (recyclerView != null && recyclerView.getMeasuredWidth() != 0) ? (int) (recyclerView.getMeasuredWidth() / density) : (int) (Resources.getSystem().getDisplayMetrics().widthPixels / density);
        return availableWidth;
    }

    /**
     * Uses getActivity(), so the first call must happen while the fragment is attached. The
     * adapter created in onCreateView receives this same instance.
     */
    public DfpAdLoaderHelper getDfpAdLoaderHelper() {
        if(dfpAdLoaderHelper == null){
            dfpAdLoaderHelper = new DfpAdLoaderHelper(getActivity());
        }
        return dfpAdLoaderHelper;
    }

    public TaboolaLoaderHelper getTaboolaLoaderHelper() {
        if (taboolaLoaderHelper == null ) {
            taboolaLoaderHelper = new TaboolaLoaderHelper(getContext());
        }

        return taboolaLoaderHelper;
    }

    @Override
    public void handleAnalyticsTag() {
        PagedContentListViewModelBase vm = viewModel;
        if (vm != null && getUserVisibleHint()) {
            vm.tagScreenView(1);
        }
    }

    /**
     * This is the place where the view model is created, and the data observers are set-up.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // onCreateView has already run at this point, so the adapter the observers below use
        // exists. The view model is created before setTaboolaPage, which reads its page URL.
        super.onActivityCreated(savedInstanceState);

        viewModel = createViewModel();
        setTaboolaPage();
        checkIfUserShouldBeSentBack();
        if (getViewLifecycleOwner() != null) {
            viewModel.getPagedList().observe(getViewLifecycleOwner(), new Observer<PagedList<ItemBase>>() {
                @Override
                public void onChanged(@Nullable PagedList<ItemBase> contents) {
                    if (contents != null) {
                        // The subclass hook runs on each new non-null list before the adapter
                        // receives it.
                        addPagedListCallback(contents);
                        adapter.submitList(contents);
                    }
                }
            });

            viewModel.getElectionConfigurationLiveData().observe(getViewLifecycleOwner(), electionConfiguration->{
                if (electionConfiguration != null && electionConfiguration.getPortalConfiguration() != null) {
                    adapter.setElectionPortalConfiguration(electionConfiguration.getPortalConfiguration());
                }
            });

            viewModel.getInitialLoadState().observe(getViewLifecycleOwner(), new LoadingFragmentBase.InitialLoadStateObserver());
            viewModel.getFurtherLoadState().observe(getViewLifecycleOwner(), new SwipeRefreshFragmentBase.FurtherLoadStateObserver());
        }

        // Only a visible page loads at once. A page that is not yet visible refreshes later from
        // setUserVisibleHint.
        if (getUserVisibleHint()) {
            refreshContents(false);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded only to an existing helper, so a configuration change never creates one.
        if (dfpAdLoaderHelper != null) {
            dfpAdLoaderHelper.onConfigurationChanged(newConfig);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // If the base class returns no view, adapter and recyclerView stay null. The methods that
        // use recyclerView check it for null.
        if (rootView != null) {
            adapter = createAdapter();

            recyclerView = rootView.findViewById(R.id.content_list_recyclerview);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            // Each scroll re-checks whether the pending first-of-page item has become fully
            // visible.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    handleScrollChange();
                }
            });
        }
        setUserPath(UserPath.LIST);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // View references are dropped before super so that scroll and width code, which checks for
        // null, does not touch a destroyed view.
        adapter = null;
        recyclerView = null;
        if (taboolaLoaderHelper != null) {
            taboolaLoaderHelper.onDestroyView();
        }
        if(dfpAdLoaderHelper != null){
            dfpAdLoaderHelper.onDestroy();
            dfpAdLoaderHelper = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Goes through the getter, so pausing can create a Dfp helper when none exists yet.
        getDfpAdLoaderHelper().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        getDfpAdLoaderHelper().onResume();
        super.onResume();
    }

    @Override
    public void onRefresh() {
        refreshContents(true);
    }

    @Override
    public void scrollFragmentToTop() {
        if(recyclerView != null){
            recyclerView.smoothScrollToPosition(0);
        }
    }

    public void setTaboolaPage() {
        if(viewModel != null && viewModel.getPageUrl() != null) {
            getTaboolaLoaderHelper().setTaboolaPage(false, viewModel.getPageUrl());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // This can arrive before onActivityCreated, while viewModel is still null. In that case
        // nothing is tagged here, and onActivityCreated performs the first refresh if the page is
        // visible.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if(viewModel != null) {
                handleAnalyticsTag();
                refreshContents(false);
            }
        }
    }

    @Override
    public void userHasClickedOnContent(int row) {
        if(viewModel != null && listener != null){

            ContentLight content = getSelectedContent(row);

            if (content != null && viewModel.getPagedList().getValue() != null) {
                // we must send the full content list + selected content
                List<ContentLight> allContents = new ArrayList<>();
                for(ItemBase item : viewModel.getPagedList().getValue()){
                    if(item instanceof ContentItem){
                        allContents.add(((ContentItem)item).content);
                    }
                }
                listener.userHasClickedOnContent(allContents, allContents.indexOf(content), getUserPath());

                tagContentOpening(content);
                if (row == 0) {
                    if (content.getFolder() != null) {
                        viewModel.tagFolderHeaderContentOpening(content.getUrl(), content.getTitle());
                    } else {
                        viewModel.tagHeaderContentOpening(content.getUrl(), content.getTitle());
                    }
                }
            }
        }
    }

    @Override
    public void userHasClickedOnFolderContent(int row, int contentItemRow) {
        if(viewModel != null && listener != null){

            ContentLight content = getSelectedContent(contentItemRow);

            if (content != null && content.getFolder() != null && content.getFolder().getItems() != null) {

                ContentLight folderContent = content.getFolder().getItems().get(row);

                if (folderContent != null) {
                    listener.userHasClickedOnContent(Collections.singletonList(folderContent), 0, getUserPath());

                    viewModel.tagFolderContentOpening(row, folderContent.getUrl(), folderContent.getTitle());
                }
            }
        }
    }

    @Override
    public void userHasClickedOnFolderReadLater(int row, int contentItemRow) {
        if(viewModel != null && listener != null){

            ContentLight content = getSelectedContent(contentItemRow);

            if (content != null && content.getFolder() != null && content.getFolder().getItems() != null) {

                ContentLight folderContent = content.getFolder().getItems().get(row);

                if (folderContent != null) {
                    listener.userHasClickedOnReadLaterButton(folderContent);
                    viewModel.tagClickOnFolderReadLaterButton(folderContent);
                }
            }
        }
    }

    @Override
    public void userHasClickedOnFolderReadMore(int row) {
        // row is the adapter row of the content carrying the folder. The host gets the folder's
        // read-more URL.
        if(viewModel != null && listener != null){
            ContentLight content = getSelectedContent(row);
            if (content != null && content.getFolder() != null) {
                listener.userHasClickedOnFolderReadMore(content.getFolder().getReadMoreUrl());
                viewModel.tagFolderReadMore(content.getFolder().getReadMoreUrl());
            }
        }
    }

    @Override
    public void userHasClickedOnGenericModule(String title,
                                              String buttonTitle,
                                              String buttonUrl,
                                              int columnPosition) {

        if(listener != null) {
            viewModel.tagClickGenericModule(title, buttonTitle, buttonUrl, columnPosition);
            listener.userHasClickedOnGenericModule(buttonUrl);
        }
    }

    @Override
    public void userHasClickedOnGoToLibra(@NonNull String url) {
        if(listener != null) {
            if (viewModel != null) {
                viewModel.tagLibraMemoriaOpening();
            }
            listener.userHasClickedOnGoToLibra(url);
        }
    }

    @Override
    public void userHasClickedOnListLink(int row, int contentItemRow) {

        if(viewModel != null && listener != null){
            ListLink listLink = getSelectedListLink(contentItemRow, row);
            if (listLink != null) {
                listener.userHasClickedOnLink(listLink.getUrl(), listLink.getTitle());

                viewModel.tagListLinkClicked(listLink);
            }
        }
    }

    @Override
    public void userHasClickedOnReadLaterButton(int row) {
        if(viewModel != null && listener != null){
            ContentLight content = getSelectedContent(row);

            if (content != null) {
                listener.userHasClickedOnReadLaterButton(content);
                viewModel.tagClickOnReadLaterButton(content);
            }
        }
    }

    @Override
    public void userHasClickedOnTaboolaContent(String url, boolean organic) {
        if(listener != null){
            listener.userHasClickedOnTaboolaContent(url, organic);
        }
    }

    /**
     * The fragment passes itself as both the adapter's Listener and its Provider, so clicks and
     * width requests come back to the methods above.
     */
    public ContentListAdapter createAdapter(){
        return new ContentListAdapter(getDfpAdLoaderHelper(), getTaboolaLoaderHelper(), this, this);
    }

    @Override
    public PagedListWithLoaderAdapterBase getAdapter() {
        return adapter;
    }

    /**
     * Layout and view ids handed to the base classes for the list screen, its loader,
     * pull-to-refresh, empty and network-error views.
     */
    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_content_list;
    }

    @Override
    public int getLoadingView() {
        return R.id.loading_view;
    }

    @Override
    public int getSwipeRefreshLayout() {
        return R.id.content_list_swiperefreshlayout;
    }

    @Override
    public int getNoDataView() {
        return R.id.no_data_view;
    }

    @Override
    public int getNetworkErrorView() {
        return R.id.no_network_view;
    }

    /**
     * Called once in each onActivityCreated, before any observer is attached.
     */
    public abstract V createViewModel();

    public abstract void checkIfUserShouldBeSentBack();

    /**
     * Receives each non-null PagedList the observer gets, just before it is submitted to the
     * adapter.
     */
    public abstract void addPagedListCallback(@NonNull PagedList<ItemBase> contentPaged);

    /**
     * Called after the host has been told about a click on a main-list content. Folder items do
     * not reach it.
     */
    public abstract void tagContentOpening(ContentLight content);
}
