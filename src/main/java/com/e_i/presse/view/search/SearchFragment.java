/*
 * Screen listing paged search results under a toolbar that shows the query, with swipe-to-refresh
 * and the loading, no-network and no-data views named for the base class. The view model owns the
 * query and the paged list; the fragment observes the list and load states, feeds the adapter, and
 * routes taps on content, read-later and the toolbar's search button to its listener or the view
 * model. Analytics cover page 1 when the screen is shown, page 0 when a search finds nothing,
 * later pages once their first item is fully on screen, and each result click with its page and
 * rank. View fields are created in onCreateView, the view model in onActivityCreated, and the view
 * fields are cleared in onDestroyView.
 */
package com.e_i.presse.view.search;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.core.extensions.DrawableExtensionKt;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.DialogFragmentBase;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.repository.content.object.ContentItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.view.PagedListWithLoaderAdapterBase;
import com.e_i.presse.view.SwipeRefreshWithLoaderFragmentBase;
import com.e_i.presse.view.common.CustomToolbar;
import com.e_i.presse.view.contentlist.ContentListFragmentListener;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends SwipeRefreshWithLoaderFragmentBase<ContentListFragmentListener> implements SearchAdapter.SearchAdapterListener, CustomToolbar.Listener {
    private SearchFragmentViewModel viewModel;

    private RecyclerView recyclerView;
    private SearchAdapter searchAdapter;
    private CustomToolbar customToolbar;

    /**
     * The initial query, set by the caller before attachment and read only when building the view
     * model factory. After that the view model keeps its own phrase, so later writes here change
     * nothing.
     */
    public String search;
    /**
     * Adapter position of an unseen page's first item waiting to be tagged, where 0 means nothing
     * is pending. Position 0 itself is never reported, because page 1 is excluded by the adapter.
     */
    private int nextFirstContentOfPagePosition = 0;

    // Converts a 1-based result position into its 1-based page number
    private int getPositionPageNumber(int position) {
        // With 20 contents per page, for example: 20 % 20 = 0 gives 20 / 20 = 1; 21 leaves a
        // remainder and gives 21 / 20 + 1 = 2; 40 gives 2.
        return position % ApplicationData.getNumberOfContentsPerPage() > 0 ? (position / ApplicationData.getNumberOfContentsPerPage()) + 1 : position / ApplicationData.getNumberOfContentsPerPage();
    }

    private void handleScrollChange() {
        if (viewModel != null) {
            if (recyclerView != null) {
                if (nextFirstContentOfPagePosition > 0) {
                    if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                        // This fires once the last fully visible row reaches the pending position,
                        // meaning the page's first item is fully on screen or has been scrolled
                        // past.
                        if (linearLayoutManager.findLastCompletelyVisibleItemPosition() >= nextFirstContentOfPagePosition) {
                            PagedList<ItemBase> list = viewModel.getPagedList().getValue();
                            if (list != null) {
                                if (list.size() > 0) {
                                    // The position is checked again against the current list,
                                    // which may have changed between binding and scrolling.
                                    if (nextFirstContentOfPagePosition >= 0 && nextFirstContentOfPagePosition < list.size()) {
                                        ItemBase genericContentListItem = list.get(nextFirstContentOfPagePosition);
                                        if (genericContentListItem instanceof ContentItem) {
                                            ContentItem contentItem = (ContentItem) genericContentListItem;
                                            if (contentItem.getIsFirstOfPage()) {
                                                if (!StringUtils.isEmpty(viewModel.getSearch())) {
                                                    AnalyticsHelper.ContentList.tagSearch(viewModel.getSearch(), contentItem.getPageNumber());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The pending position is reset whether or not a tag was sent, so it
                            // is handled once; a later first-of-page bind can set it again.
                            nextFirstContentOfPagePosition = 0;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void firstContentOfPageHasBeenBound(int position) {
        if (viewModel != null) {
            // Positions the view model reports as tagged are skipped, and the most recently bound
            // first-of-page item replaces any earlier pending one.
            if (!viewModel.hasPositionBeenTagged(position)) {
                nextFirstContentOfPagePosition = position;
            }
        }
    }

    @Override
    public void handleAnalyticsTag() {
        // Tags only when the fragment is marked visible to the user, so hidden pages of a pager
        // send nothing.
        if (getUserVisibleHint()) {
            if (viewModel != null) {
                AnalyticsHelper.ContentList.tagSearch(viewModel.getSearch(), 1);
                viewModel.tagScreenView(1);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ViewModelProvider returns any view model already stored for this fragment, so the
        // factory and its search value only matter on first creation.
        SearchFragmentViewModel.Factory factory = new SearchFragmentViewModel.Factory(BaseApplication.getApplication(), search);
        viewModel = new ViewModelProvider(this, factory).get(SearchFragmentViewModel.class);

        // An empty query asks the host to go back; otherwise the toolbar shows the query.
        // Observers are registered in both cases.
        if (StringUtils.isEmpty(viewModel.getSearch())) {
            listener.userHasClickedOnBackButton();
        } else {
            customToolbar.setLabelText(viewModel.getSearch());
        }

        // Observers are bound to the view lifecycle, so they stop with the view rather than with
        // the fragment.
        if (getViewLifecycleOwner() != null) {
            viewModel.getPagedList().observe(getViewLifecycleOwner(), new Observer<PagedList<ItemBase>>() {
                @Override
                public void onChanged(@Nullable PagedList<ItemBase> contents) {
                    if (contents != null) {
                        searchAdapter.submitList(contents);
                    }
                }
            });

            // The initial-load observer adds search tagging and a toolbar label refresh; the
            // further-load observer is used as provided by the base.
            viewModel.getInitialLoadState().observe(getViewLifecycleOwner(), new SearchInitialLoadStateObserver());

            viewModel.getFurtherLoadState().observe(getViewLifecycleOwner(), new FurtherLoadStateObserver());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            // The adapter gets this fragment as its SearchAdapterListener, which is how binds,
            // clicks and read-later taps reach the methods below.
            searchAdapter = new SearchAdapter(this);

            recyclerView = view.findViewById(R.id.contents_recyclerview);
            recyclerView.setAdapter(searchAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Every scroll event checks whether a pending page start has become fully visible.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    handleScrollChange();
                }
            });

            customToolbar = view.findViewById(R.id.custom_toolbar);

            // The refresh spinner's start position is offset by the toolbar's current height, and
            // its end offset is kept.
            swipeRefreshLayout.setProgressViewOffset(false, customToolbar.getHeight(), swipeRefreshLayout.getProgressViewEndOffset());

            Drawable image = ContextCompat.getDrawable(view.getContext(), R.drawable.img_on_boarding_search);
            // getDrawable can return null, in which case tinting is skipped and the null image is
            // still passed to the toolbar.
            if (image != null && view.getContext() != null) {
                DrawableExtensionKt._tint(image, view.getContext(), R.color.invariant_white);
            }
            customToolbar.setToolbarRightButtonImage(image, getString(R.string.content_label_search));
            customToolbar.setListener(this);
        }

        // The user path is sent along with content clicks through getUserPath.
        setUserPath(UserPath.LIST);

        return view;
    }

    @Override
    public void onRefresh() {
        // A swipe refresh asks for the refresh indicator to be shown.
        refreshContents(true);
    }

    @Override
    public void onDestroyView() {
        // The toolbar listener is detached and view references dropped before base cleanup; later
        // callbacks such as scroll handling and scrollFragmentToTop check these fields for null.
        customToolbar.setListener(null);

        recyclerView = null;
        searchAdapter = null;
        customToolbar = null;

        super.onDestroyView();
    }

    public void refreshContents(boolean displayRefreshIndicator) {
        if (viewModel != null) {
            // Passes the current authentication state so the reload uses it.
            viewModel.refreshContents(isUserAuthenticated(), displayRefreshIndicator);
        }
    }

    @Override
    public PagedListWithLoaderAdapterBase getAdapter() {
        // Null before onCreateView and after onDestroyView.
        return searchAdapter;
    }

    @Override
    public void scrollFragmentToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_search_layout;
    }

    @Override
    public int getLoadingView() {
        return R.id.loading_view;
    }

    @Override
    public int getNetworkErrorView() {
        return R.id.no_network_view;
    }

    @Override
    public int getNoDataView() {
        return R.id.no_data_view;
    }

    @Override
    public int getSwipeRefreshLayout() {
        return R.id.content_list_swiperefreshlayout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The view model exists only after onActivityCreated, so a visibility change before that
        // sends no tag.
        if (isVisibleToUser && viewModel != null) {
            handleAnalyticsTag();
        }
    }

    @Override
    public void userHasClickedOnContent(int contentPosition) {
        // Builds a flat list of every loaded ContentItem's content and passes the clicked item's
        // index within it. That index differs from the adapter position when other item kinds come
        // first: for [A, other, B], tapping position 2 gives contents [A, B] and index 1.
        List<ItemBase> list = null;
        if (viewModel != null) {
            list = viewModel.getPagedList().getValue();
        }

        if (list != null) {
            if (list.size() > 0) {
                if (contentPosition >= 0 && contentPosition < list.size()) {
                    ItemBase genericContentListItem = list.get(contentPosition);
                    if (genericContentListItem instanceof ContentItem) {
                        List<ContentLight> contents = new ArrayList<>();
                        for (ItemBase it : list) {
                            if (it instanceof ContentItem) {
                                contents.add(((ContentItem) it).content);
                            }
                        }

                        if (listener != null) {
                            listener.userHasClickedOnContent(contents, contents.indexOf(((ContentItem) genericContentListItem).content), getUserPath());

                            String search = viewModel.getSearch();
                            // The rank is 1-based: with 20 per page, contentPosition 24 gives rank
                            // 25 on page 2.
                            int searchNumberOfResults = contentPosition + 1;
                            AnalyticsHelper.ContentList.tagSearchResultClick(search, getPositionPageNumber(searchNumberOfResults), searchNumberOfResults);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void userHasClickedOnRightButton() {
        if (listener != null) {
            // A phrase validated in the dialog goes to viewModel.searchContents, which refreshes
            // for the same phrase or switches the data source for a new one. Dismissal needs no
            // handling.
            DialogFragment dialogFragment = SearchDialog.newInstance(new SearchDialog.SearchDialogListener() {
                @Override
                public void userHasValidateResearch(String research) {
                    if (viewModel != null) {
                        viewModel.searchContents(research);
                    }
                }

                @Override
                public void userHasDismissedDialog(DialogFragmentBase dialogFragmentBase) {
                }
            });

            if (getFragmentManager() != null) {
                // Shown only when a fragment manager is available, under the tag "search".
                dialogFragment.show(getFragmentManager(), "search");
            }
        }
    }

    @Override
    public void userHasClickedOnBackButton() {
        if (listener != null) {
            listener.userHasClickedOnBackButton();
        }
    }

    @Override
    public void userHasClickedOnToolbar() {
        // Tapping the toolbar scrolls the results back to the top.
        scrollFragmentToTop();
    }

    @Override
    public void userHasClickedOnReadLaterButton(int contentPosition) {
        List<ItemBase> list = null;
        if (viewModel != null) {
            list = viewModel.getPagedList().getValue();
        }

        if (list != null) {
            if (list.size() > 0) {
                if (contentPosition >= 0 && contentPosition < list.size()) {
                    ItemBase itemBase = list.get(contentPosition);
                    // The position is resolved to its content, forwarded to the host, and then
                    // recorded through the view model's read-later analytics.
                    if (itemBase instanceof ContentItem) {
                        ContentLight content = ((ContentItem) itemBase).content;
                        listener.userHasClickedOnReadLaterButton(content);

                        viewModel.tagClickOnReadLaterButton(content);
                    }
                }
            }
        }
    }

    /**
     * Runs the base initial-load handling first, then tags a no-data result as page 0. Once
     * loading ends it refreshes the toolbar label, so a new phrase chosen in the dialog appears
     * there. peekContent reads the value without marking the event as handled.
     */
    public class SearchInitialLoadStateObserver extends InitialLoadStateObserver {
        @Override
        public void onChanged(@Nullable Event<ResourceBase> event) {
            super.onChanged(event);

            if (event != null) {
                ResourceBase resourceBase = event.peekContent();
                if (resourceBase != null) {
                    if (resourceBase.isNoData()) {
                        if (!StringUtils.isEmpty(viewModel.getSearch())) {
                            AnalyticsHelper.ContentList.tagSearch(viewModel.getSearch(), 0);
                        }
                    }

                    if (!resourceBase.isLoading()) {
                        if (customToolbar != null) {
                            customToolbar.setLabelText(viewModel.getSearch());
                        }
                    }
                }
            }
        }
    }
}
