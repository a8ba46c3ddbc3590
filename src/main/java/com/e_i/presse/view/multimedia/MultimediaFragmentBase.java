/*
 * Base for swipe-to-refresh fragments that show a paged list of multimedia contents. onCreateView
 * builds the subclass adapter and RecyclerView. onActivityCreated then obtains a
 * MultimediaFragmentViewModel set up with getMenu, feeds each new PagedList into that adapter and
 * lets the load states drive the loading, error and empty views. Becoming visible triggers a
 * non-user refresh and a screen-view tag, and pull-to-refresh triggers a user refresh. The click
 * and tagging handlers find the clicked row in the view model's current PagedList and pass the
 * ContentLight it wraps to the listener or the view model.
 */
package com.e_i.presse.view.multimedia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.ContentType;
import com.e_i.presse.businessmodel.navigation.ContentListNavigation;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.repository.content.object.ContentItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.view.LoadingFragmentBase;
import com.e_i.presse.view.PagedListWithLoaderAdapterBase;
import com.e_i.presse.view.SwipeRefreshFragmentBase;
import com.e_i.presse.view.SwipeRefreshWithLoaderFragmentBase;
import com.e_i.presse.view.contentlist.ContentListFragmentListener;

import java.util.ArrayList;
import java.util.List;

public abstract class MultimediaFragmentBase extends SwipeRefreshWithLoaderFragmentBase<ContentListFragmentListener> {

    /**
     * Null until onActivityCreated, so entry points that can run earlier check it first.
     */
    protected MultimediaFragmentViewModel viewModel;
    /**
     * Created in onCreateView and cleared in onDestroyView; the paged-list observer submits into
     * it.
     */
    protected PagedListWithLoaderAdapterBase<ItemBase> adapter;
    private RecyclerView recyclerView;

    @Override
    public void handleAnalyticsTag() {
        // Tags only while the fragment is the visible page and once the view model exists.
        if (getUserVisibleHint() && viewModel != null)
            viewModel.tagScreenView(1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ViewModelProvider uses the factory only when no view model is stored for this fragment
        // yet, so a retained instance keeps the menu it was first created with.
        MultimediaFragmentViewModel.Factory factory = new MultimediaFragmentViewModel.Factory(BaseApplication.getApplication(), getMenu());
        viewModel = new ViewModelProvider(this, factory).get(MultimediaFragmentViewModel.class);

        // Observers are bound to the view lifecycle rather than the fragment's, so they stop when
        // the view and its adapter are torn down.
        if (getViewLifecycleOwner() != null) {
            // Get notified of paged content list updates
            viewModel.getPagedList().observe(getViewLifecycleOwner(), new Observer<PagedList<ItemBase>>() {
                @Override
                public void onChanged(@Nullable PagedList<ItemBase> contents) {
                    // Null values are skipped; onCreateView has already run at this point, so
                    // adapter is set whenever a root view was inflated.
                    if (contents != null)
                        adapter.submitList(contents);
                }
            });

            // Observe the initial and further load states
            viewModel.getInitialLoadState().observe(getViewLifecycleOwner(), new LoadingFragmentBase.InitialLoadStateObserver());
            viewModel.getFurtherLoadState().observe(getViewLifecycleOwner(), new SwipeRefreshFragmentBase.FurtherLoadStateObserver());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The parent may return no view, in which case no adapter or RecyclerView is created.
        if (root != null) {
            adapter = buildAdapter();

            recyclerView = root.findViewById(R.id.content_list_recyclerview_multimedia);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }

        // getUserPath later passes this value to the listener when a content is clicked.
        setUserPath(UserPath.LIST);

        return root;
    }

    @Override
    public void onDestroyView() {
        // Dropping view references lets the old RecyclerView and adapter be collected while the
        // fragment survives; scrollFragmentToTop checks for the null.
        adapter = null;
        recyclerView = null;
        super.onDestroyView();
    }

    /**
     * isUserAction is true for pull-to-refresh and false when the page becomes visible; the call
     * does nothing before onActivityCreated.
     */
    public void refreshContents(boolean isUserAction) {
        if (viewModel != null)
            viewModel.refreshContents(isUserAuthenticated(), isUserAction);
    }

    @Override
    public void scrollFragmentToTop() {
        if (recyclerView != null)
            recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public PagedListWithLoaderAdapterBase getAdapter() {
        return adapter;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        // Hiding the page triggers nothing more. Before onActivityCreated both calls do nothing,
        // because viewModel is still null.
        if (visible) {
            refreshContents(false);
            handleAnalyticsTag();
        }
    }

    /**
     * Builds the adapter of the content list
     *
     * @return the RecyclerView adapter
     */
    public abstract PagedListWithLoaderAdapterBase<ItemBase> buildAdapter();

    @Override
    public int getLoadingView() {
        return R.id.loading_view;
    }

    public abstract ContentListNavigation getMenu();

    @Override
    public int getNetworkErrorView() {
        return R.id.no_network_view;
    }

    @Override
    public int getNoDataView() {
        return R.id.no_data_view;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_multimedia_layout;
    }

    @Override
    public int getSwipeRefreshLayout() {
        return R.id.content_list_swiperefreshlayout_multimedia;
    }

    @Override
    public void onRefresh() {
        refreshContents(true);
    }

    /**
     * Handles a click on a multimedia item
     *
     * @param position position in the list of the clicked item
     */
    public void userHasClickedOnMultimediaContent(int position) {
        // Multimedia rows behave exactly like any other content click.
        userHasClickedOnContent(position);
    }

    public void userHasClickedOnContent(int position) {
        // Reads the snapshot held by the view model, which is the list last submitted to the
        // adapter, so positions are adapter positions.
        List<ItemBase> content = viewModel == null ? null : viewModel.getPagedList().getValue();

        // The bounds check covers stale positions, such as a click delivered after the list has
        // shrunk.
        if (content != null && content.size() > 0 && position >= 0 && position < content.size()) {
            ItemBase o = content.get(position);

            // A PagedList can hold null placeholders for pages not yet loaded, and rows that are
            // not ContentItem cannot be opened.
            if (o != null && o instanceof ContentItem) {
                // We create a new list that contains all the elements of pagedList casted as ContentLight
                List<ContentLight> copy = new ArrayList<>();

                // Only ContentItem rows go into copy, so indexes shift: for [X, A, B], where X is
                // not a ContentItem, a click at position 2 gives B, which sits at index 1 in copy.
                for (ItemBase item : content) {
                    if (item instanceof ContentItem) {
                        // Cast the element as ContentLight and add it to copy
                        copy.add(((ContentItem) item).content);
                    }
                }

                // indexOf matches through ContentLight.equals and returns the first match.
                if (listener != null)
                    listener.userHasClickedOnContent(copy, copy.indexOf(((ContentItem) o).content), getUserPath());
            }
        }
    }

    /**
     * Handles a click on the read later button of a content
     *
     * @param position position in the list of the content which read later button has been clicked
     */
    public void userHasClickedOnReadLaterButton(int position) {
        // Same snapshot and bounds checks as userHasClickedOnContent; null placeholders fail the
        // instanceof test directly.
        List<ItemBase> content = viewModel == null ? null : viewModel.getPagedList().getValue();

        if (content != null && content.size() > 0 && position >= 0 && position < content.size()) {
            ItemBase o = content.get(position);

            if (o instanceof ContentItem) {
                ContentLight contentLight = ((ContentItem) o).content;
                // The listener is notified first, then the view model records the tag for the same
                // content.
                listener.userHasClickedOnReadLaterButton(contentLight);
                viewModel.tagClickOnReadLaterButton(contentLight);
            }
        }
    }

    /**
     * Only tags the opening and leaves opening the content to the caller; positions that are out
     * of range or not a ContentItem are ignored.
     */
    public void tagContentOpening(int position, ContentType contentType) {
        List<ItemBase> content = viewModel == null ? null : viewModel.getPagedList().getValue();

        if (content != null && content.size() > 0 && position >= 0 && position < content.size()) {
            ItemBase o = content.get(position);

            if (o instanceof ContentItem)
                viewModel.tagContentOpening(((ContentItem) o).content, contentType);
        }
    }
}
