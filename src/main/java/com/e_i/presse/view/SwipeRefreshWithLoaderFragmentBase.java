/*
 * Shows further loads in the paged adapter's loader row, as LOADING, NETWORK_ERROR or hidden,
 * instead of in the swipe spinner and snackbar. It does this by overriding handleFurtherLoading
 * without calling super.
 */
package com.e_i.presse.view;

import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.view.common.ScrollToTopInterface;

public abstract class SwipeRefreshWithLoaderFragmentBase<T extends FragmentBaseListener> extends SwipeRefreshFragmentBase<T> implements ScrollToTopInterface, PagedListWithLoaderAdapterBase.PagedListWithLoaderAdapterListener {

    public abstract PagedListWithLoaderAdapterBase getAdapter();

    @Override
    public void handleLoading(ResourceBase resource, boolean withInitialLoading, boolean withNoData, boolean withNetworkError) {
        super.handleLoading(resource, withInitialLoading, withNoData, withNetworkError);

        // Every initial load update, whether it is starting or finishing, removes the loader row.
        if (this.getAdapter() != null)
            this.getAdapter().setLoaderMode(LoaderViewHolder.Mode.GONE);
    }

    @Override
    public void handleFurtherLoading(ResourceBase resource) {
        if (resource != null && this.getAdapter() != null) {
            if (resource.isLoading())
                this.getAdapter().setLoaderMode(LoaderViewHolder.Mode.LOADING);
            else if (resource.isNetworkError())
                this.getAdapter().setLoaderMode(LoaderViewHolder.Mode.NETWORK_ERROR);
            else
                this.getAdapter().setLoaderMode(LoaderViewHolder.Mode.GONE);
        }
    }

    @Override
    public void userHasClickedOnRefresh() {
        // A tap on refresh in the loader row scrolls back to the top, then reloads from the start.
        this.scrollFragmentToTop();
        this.onRefresh();
    }

}
