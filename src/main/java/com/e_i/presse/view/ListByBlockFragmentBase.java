/*
 * Shows a paged list of blocks (content items, list-link headers, footers and Taboola ad items) in
 * a RecyclerView, and turns the adapter's click callbacks into listener calls plus view-model
 * tagging. onCreateView builds the adapter through the abstract getListByBlockAdapter, handing it
 * lazily created ad helpers. onActivityCreated then creates the view model and observes its paged
 * list, election configuration and load states, passing each new list to the adapter. Click
 * handlers look up positions in the view model's current PagedList, not the adapter's list. A
 * Taboola item with index 0 is preloaded at once while the screen is visible, or held until
 * setUserVisibleHint reports visibility.
 */
package com.e_i.presse.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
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
import com.e_i.presse.repository.content.object.BlockFooterItem;
import com.e_i.presse.repository.content.object.BlockListLinkHeaderItem;
import com.e_i.presse.repository.content.object.ContentItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.repository.content.object.TaboolaAdItem;
import com.e_i.presse.view.contentlist.ContentListFragmentListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A is the adapter built anew for each view, and VM is the view model that the subclass creates in
 * createViewModel.
 */
public abstract class ListByBlockFragmentBase<A extends ListByBlockAdapterBase<?>, VM extends PagedContentListByBlockViewModelBase> extends SwipeRefreshWithLoaderFragmentBase<ListByBlockFragmentBase.Listener> implements
        ListByBlockAdapterBase.Listener,
        ListByBlockAdapterBase.Provider {

    /**
     * Adds a read-later callback to the content-list listener that the fragment's listener must
     * implement.
     */
    public interface Listener extends ContentListFragmentListener {
        void userHasClickedOnReadLater();
    }

    protected RecyclerView recyclerView;
    protected A adapter;
    protected VM viewModel;

    private DfpAdLoaderHelper dfpAdLoaderHelper;
    private TaboolaLoaderHelper taboolaLoaderHelper;
    /**
     * Holds the index-0 Taboola item that was found while the screen was hidden;
     * setUserVisibleHint preloads it and clears it.
     */
    private TaboolaAdItem taboolaAdItemToPreload = null;
    /**
     * Cached so that every call to getPagedListCallback returns the same instance.
     */
    private PagedList.Callback pagedListCallback = null;
    /**
     * Mirrors the last value given to setUserVisibleHint, and stays false until the first call.
     */
    protected boolean isScreenVisible;

    /**
     * Creates the helper on first use; onDestroyView nulls the field, so the next view gets a
     * fresh helper, and onPause or onResume called without a helper would also create one.
     */
    private DfpAdLoaderHelper getAdLoaderHelper() {
        if (dfpAdLoaderHelper == null) {
            dfpAdLoaderHelper = new DfpAdLoaderHelper(getActivity());
        }
        return dfpAdLoaderHelper;
    }

    /**
     * Returns a content only when the position lies inside the current PagedList and the item
     * there is a ContentItem, so a position of -1, a header, or a null placeholder all give null.
     */
    private ContentLight getSelectedContent(int position) {
        PagedList<ItemBase> pagedList = viewModel.getPagedList().getValue();
        if (pagedList != null && pagedList.size() > 0) {
            if (position >= 0 && position < pagedList.size()) {
                ItemBase itemBase = pagedList.get(position);
                if (itemBase instanceof ContentItem) {
                    return ((ContentItem) itemBase).content;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same bounds and type checks as getSelectedContent, but for list-link header rows.
     */
    private BlockListLinkHeaderItem getSelectedListLinkHeader(int position) {
        PagedList<ItemBase> pagedList = viewModel.getPagedList().getValue();
        if (pagedList != null && pagedList.size() > 0) {
            if (position >= 0 && position < pagedList.size()) {
                ItemBase itemBase = pagedList.get(position);
                if (itemBase instanceof BlockListLinkHeaderItem) {
                    return (BlockListLinkHeaderItem) itemBase;
                }
            }
        }
        return null;
    }

	/**
	 * Unlike the DFP helper, this field is never nulled, so the same instance outlives view
	 * recreation and is only told onDestroyView.
	 */
	public TaboolaLoaderHelper getTaboolaLoaderHelper() {
		if (taboolaLoaderHelper == null) {
			taboolaLoaderHelper = new TaboolaLoaderHelper(getContext());
		}
		return taboolaLoaderHelper;
	}

    /**
     * Called with each new list from the paged-list observer, before the adapter receives that
     * list.
     */
    public abstract void addPagedListCallback(@NonNull PagedList<ItemBase> pagedList);

    /**
     * Expected to set viewModel, which onActivityCreated dereferences right after this call.
     */
    public abstract void createViewModel();

    @Override
    public PagedListWithLoaderAdapterBase getAdapter() {
        return adapter;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_content_list;
    }

    /**
     * Called from onCreateView with the view model's saved scroll positions, or with an empty
     * SparseIntArray on the first view creation, since onCreateView runs before onActivityCreated
     * has created the view model.
     */
    public abstract A getListByBlockAdapter(DfpAdLoaderHelper dfpAdLoaderHelper, TaboolaLoaderHelper taboolaLoaderHelper, SparseIntArray scrollPositions);

    @IdRes
    @Override
    public int getLoadingView() {
        return R.id.loading_view;
    }

    @IdRes
    @Override
    public int getNetworkErrorView() {
        return R.id.no_network_view;
    }

    @IdRes
    @Override
    public int getNoDataView() {
        return R.id.no_data_view;
    }

    @IdRes
    public abstract int getRecyclerViewId();

    /**
     * Only onInserted acts; changes and removals are ignored.
     */
    public PagedList.Callback getPagedListCallback() {
        if (pagedListCallback != null) {
            return pagedListCallback;
        }
        return pagedListCallback = new PagedList.Callback() {
            @Override
            public void onChanged(int position, int count) {

            }

            @Override
            public void onInserted(int position, int count) {
                // The adapter is null between onDestroyView and the next onCreateView, so inserts
                // in that window are skipped.
                if (adapter != null && adapter.getCurrentList() != null) {
                    // Scans an immutable snapshot of the whole adapter list on every insertion,
                    // and stops at the first TaboolaAdItem whose index is 0; later Taboola items
                    // are never preloaded here.
                    for (ItemBase item : adapter.getCurrentList().snapshot()) {
                        if (item instanceof TaboolaAdItem) {
                            TaboolaAdItem taboolaAdItem = (TaboolaAdItem) item;
                            // Example: for a snapshot of [content, Taboola index 1, Taboola index
                            // 0], only the third item is handled, and the method then returns.
                            if (taboolaAdItem.index() == 0) {
                                if (isScreenVisible) {
                                    getTaboolaLoaderHelper().preloadTaboolaView(taboolaAdItem, adapter);
                                } else {
                                    taboolaAdItemToPreload = taboolaAdItem;
                                }
                                return;
                            }
                        }
                    }
                }
            }

            @Override
            public void onRemoved(int position, int count) {

            }
        };
    }

    @IdRes
    @Override
    public int getSwipeRefreshLayout() {
        return R.id.content_list_swiperefreshlayout;
    }

    /**
     * Tags the screen only while it is user-visible and a view model exists; it is reached both
     * from setUserVisibleHint and from the initial-load observer on success.
     */
    @Override
    public void handleAnalyticsTag() {
        if (getUserVisibleHint()) {
            if (viewModel != null) {
                viewModel.tagScreenView();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model must exist before setTaboolaPage reads its page URL and before the
        // observers below subscribe to it.
        createViewModel();
        setTaboolaPage();
        if (getViewLifecycleOwner() != null) {
            // These observers are bound to the view's lifecycle, so they stop when the view is
            // destroyed and a recreated view subscribes again.
            viewModel.getPagedList().observe(getViewLifecycleOwner(), new Observer<PagedList<ItemBase>>() {
                @Override
                public void onChanged(@Nullable PagedList<ItemBase> items) {
                    if (items != null) {
                        // The subclass hook sees the list before submitList, so it can attach a
                        // callback before the adapter starts diffing.
                        addPagedListCallback(items);
                        adapter.submitList(items);
                    }
                }
            });
            viewModel.getElectionPortalConfigurationLiveData().observe(getViewLifecycleOwner(), electionPortalConfiguration -> {
                if (electionPortalConfiguration != null) {
                    // Null configurations are ignored, which leaves the adapter's previous
                    // configuration in place.
                    adapter.setElectionPortalConfiguration(electionPortalConfiguration);
                }
            });
            viewModel.getInitialLoadState().observe(getViewLifecycleOwner(), new InitialLoadStateObserver());
            viewModel.getFurtherLoadState().observe(getViewLifecycleOwner(), new FurtherLoadStateObserver());
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The helper is released with the view
        if (dfpAdLoaderHelper != null) {
            dfpAdLoaderHelper.onConfigurationChanged(newConfig);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the layout and binds the loading, no-data and error views;
        // everything below runs only when a view was produced.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            DfpAdLoaderHelper dfpAdLoaderHelper = getAdLoaderHelper();
            TaboolaLoaderHelper taboolaLoaderHelper = getTaboolaLoaderHelper();

            // Each view creation builds a new adapter, and the paged-list observer later submits
            // the current list to it.
            adapter = getListByBlockAdapter(dfpAdLoaderHelper, taboolaLoaderHelper, (viewModel != null) ? viewModel.getPosition() : new SparseIntArray());
            recyclerView = view.findViewById(getRecyclerViewId());
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // getAdLoaderHelper creates a helper if the field is null, so onDestroy always has a
        // target.
        getAdLoaderHelper().onDestroy();
        if (taboolaLoaderHelper != null) {
            taboolaLoaderHelper.onDestroyView();
        }
        // References are dropped before super so that no view or adapter outlives the destroyed
        // view; callbacks check adapter and recyclerView for null.
        recyclerView = null;
        adapter = null;
        dfpAdLoaderHelper = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        getAdLoaderHelper().onPause();
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // A swipe passes true; a visibility change calls refresh with false.
        refresh(true);
    }

    @Override
    public void onResume() {
        getAdLoaderHelper().onResume();
        super.onResume();
    }

    public void refresh(boolean isSwipe) {
        // The ad helpers are reset only when the view model reports that it actually started a
        // refresh.
        if (viewModel != null && viewModel.refresh(isSwipe)) {
            getAdLoaderHelper().onRefresh();
            getTaboolaLoaderHelper().onPageRefresh();
        }
    }

    @Override
    public void scrollFragmentToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    public void setTaboolaPage() {
        if (viewModel != null) {
            // When there is no view model or no page URL, the Taboola page is not set at all.
            if (viewModel.getPageUrl() != null) {
                getTaboolaLoaderHelper().setTaboolaPage(false, viewModel.getPageUrl());
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This is recorded before the branch, so the paged-list callback sees the new visibility
        // on its next insertion.
        isScreenVisible = isVisibleToUser;
        if (isVisibleToUser) {
            if (viewModel != null) {
                // Tagging and refresh are skipped while the view model does not exist yet, but the
                // pending Taboola preload below still runs.
                handleAnalyticsTag();
                refresh(false);
            }
            if (taboolaAdItemToPreload != null) {
                getTaboolaLoaderHelper().preloadTaboolaView(taboolaAdItemToPreload, adapter);
                taboolaAdItemToPreload = null;
            }
        }
    }

    /**
     * Called after the listener has been told about the click, with the content that was selected.
     */
    public abstract void tagContentOpening(ContentLight content);

    @Override
    public void userHasClickedOnContent(int position) {
        if (viewModel != null) {
            if (listener != null) {
                ContentLight selectedContent = getSelectedContent(position);
                if (selectedContent != null) {
                    PagedList<ItemBase> pagedList = viewModel.getPagedList().getValue();
                    if (pagedList != null) {
                        List<ContentLight> contentList = new ArrayList<>();
                        for (ItemBase itemBase : pagedList) {
                            if (itemBase instanceof ContentItem) {
                                contentList.add(((ContentItem) itemBase).content);
                            }
                        }
                        listener.userHasClickedOnContent(contentList, contentList.indexOf(selectedContent), getUserPath());
                        tagContentOpening(selectedContent);
                        // Position 0 of the list gets extra header tagging, and a folder content
                        // at that position is tagged as a folder header instead.
                        if (position == 0) {
                            if (selectedContent.getFolder() != null) {
                                viewModel.tagFolderHeaderContentOpening(selectedContent.getUrl(), selectedContent.getTitle());
                            } else {
                                viewModel.tagHeaderContentOpening(selectedContent.getUrl(), selectedContent.getTitle());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void userHasClickedOnFolderContent(int subPosition, int position) {
        if (viewModel != null) {
            if (listener != null) {
                ContentLight selectedContent = getSelectedContent(position);
                if (selectedContent != null) {
                    if (selectedContent.getFolder() != null && selectedContent.getFolder().getItems() != null) {
                        ContentLight content = selectedContent.getFolder().getItems().get(subPosition);
                        if (content != null) {
                            listener.userHasClickedOnContent(Collections.singletonList(content), 0, getUserPath());
                            viewModel.tagFolderContentOpening(subPosition, content.getUrl(), content.getTitle());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void userHasClickedOnFolderReadLater(int subPosition, int position) {
        if (viewModel != null) {
            if (listener != null) {
                ContentLight selectedContent = getSelectedContent(position);
                if (selectedContent != null) {
                    if (selectedContent.getFolder() != null && selectedContent.getFolder().getItems() != null) {
                        ContentLight content = selectedContent.getFolder().getItems().get(subPosition);
                        if (content != null) {
                            listener.userHasClickedOnReadLaterButton(content);
                            viewModel.tagClickOnFolderReadLaterButton(content);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void userHasClickedOnFolderReadMore(int position) {
        if (viewModel != null) {
            if (listener != null) {
                ContentLight selectedContent = getSelectedContent(position);
                if (selectedContent != null) {
                    if (selectedContent.getFolder() != null) {
                        listener.userHasClickedOnFolderReadMore(selectedContent.getFolder().getReadMoreUrl());
                        viewModel.tagFolderReadMore(selectedContent.getFolder().getReadMoreUrl());
                    }
                }
            }
        }
    }

    @Override
    public void userHasClickedOnGenericModule(String tagName, String linkTagName, String url, int position) {
        if (viewModel != null) {
            viewModel.tagClickGenericModule(tagName, linkTagName, url, position);
        }
        if (listener != null) {
            listener.userHasClickedOnGenericModule(url);
        }
    }

    @Override
    public void userHasClickedOnLink(String url) {
        if (listener != null) {
            listener.userHasClickedOnLink(url);
        }
    }

    @Override
    public void userHasClickedOnListLink(int linkPosition, int position) {
        if (viewModel != null) {
            if (listener != null) {
                BlockListLinkHeaderItem listLinkHeader = getSelectedListLinkHeader(position);
                if (listLinkHeader != null) {
                    // A link position outside the header's link list, or a null link, does
                    // nothing.
                    if (!listLinkHeader.getLinks().isEmpty() && linkPosition >= 0 && linkPosition < listLinkHeader.getLinks().size()) {
                        ListLink link = listLinkHeader.getLinks().get(linkPosition);
                        if (link != null) {
                            listener.userHasClickedOnLink(link.getUrl(), link.getTitle());
                            viewModel.tagListLinkClicked(listLinkHeader, link);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void userHasClickedOnReadLaterButton(int position) {
        if (viewModel != null) {
            if (listener != null) {
                ContentLight selectedContent = getSelectedContent(position);
                if (selectedContent != null) {
                    listener.userHasClickedOnReadLaterButton(selectedContent);
                    viewModel.tagClickOnReadLaterButton(selectedContent);
                }
            }
        }
    }

    @Override
    public void userHasClickedOnReadMore(int position) {
        if (viewModel != null) {
            if (listener != null) {
                PagedList<ItemBase> pagedList = viewModel.getPagedList().getValue();
                if (pagedList != null && pagedList.size() > 0) {
                    if (position >= 0 && position < pagedList.size()) {
                        ItemBase itemBase = pagedList.get(position);
                        if (itemBase instanceof BlockFooterItem) {
                            listener.userHasClickedOnKeywordBlock(((BlockFooterItem) itemBase).getMenu());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void userHasClickedOnTaboolaContent(String url, boolean isOrganic) {
        if (listener != null) {
            listener.userHasClickedOnTaboolaContent(url, isOrganic);
        }
    }

}
