/*
 * Maps a ResourceBase state onto three overlay views, for loading, no data and network error,
 * which are found by the ids that subclasses return. The error view's retry is routed to
 * refreshAfterUserClickOnNetworkError.
 */
package com.e_i.presse.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.core.view.FragmentBaseListener;
import com.e_i.presse.view.common.LoadingView;
import com.e_i.presse.view.common.NoDataView;
import com.e_i.presse.view.common.NoNetworkView;

public abstract class LoadingFragmentBase<T extends FragmentBaseListener> extends FragmentBase<T> implements NoNetworkView.Listener {

    private LoadingView loadingView;
    private NoDataView noDataView;
    private NoNetworkView networkErrorView;

    // State observers
    public class InitialLoadStateObserver implements Observer<Event<ResourceBase>> {
        @Override
        public void onChanged(@Nullable Event<ResourceBase> resourceBaseEvent) {
            if (resourceBaseEvent != null) {
                // peekContent updates the views on every emission, while the
                // getContentIfNotHandled check gates the analytics tag so it fires only when that
                // call returns non-null.
                ResourceBase resource = resourceBaseEvent.peekContent();
                handleLoading(resource);
                if (resource != null && resource.isSuccess()) {
                    if (resourceBaseEvent.getContentIfNotHandled() != null) {
                        handleAnalyticsTag();
                    }
                }
            }
        }
    }

    private void handleLoadingView(boolean withLoading, boolean show) {
        // Each of these helpers changes visibility only when its flag is set and its view was
        // found in the layout; otherwise the view keeps its current state.
        if (loadingView != null && withLoading) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void handleNetworkErrorView(boolean withNetworkError, boolean show) {
        if (networkErrorView != null && withNetworkError) {
            networkErrorView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void handleNoDataView(boolean withNoData, boolean show) {
        if (noDataView != null && withNoData) {
            noDataView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @IdRes
    public abstract int getLoadingView();

    @IdRes
    public abstract int getNetworkErrorView();

    @IdRes
    public abstract int getNoDataView();

    public void handleLoading(ResourceBase resource) {
        // Lets the resource drive all three overlay views.
        handleLoading(resource, true, true, true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            // The ids come from subclasses and are looked up in the view built by the superclass;
            // this fragment registers itself to receive the error view's retry clicks.
            loadingView = view.findViewById(getLoadingView());
            noDataView = view.findViewById(getNoDataView());
            networkErrorView = view.findViewById(getNetworkErrorView());
            networkErrorView.setListener(this);
        }
        return view;
    }

	@Override
	public void onDestroyView() {
		// With these nulled, handleLoading becomes a no-op until a new view is created.
		loadingView = null;
		noDataView = null;
		networkErrorView = null;
		super.onDestroyView();
	}

    public abstract void handleAnalyticsTag();

    public void handleLoading(ResourceBase resource, boolean withLoading, boolean withNoData, boolean withNetworkError) {
        // A null resource leaves every view untouched. Example: a loading resource with withNoData
        // false shows the spinner, hides the error view, and leaves the no-data view as it was.
        if (resource != null) {
            handleLoadingView(withLoading, resource.isLoading());
            handleNoDataView(withNoData, resource.isNoData());
            handleNetworkErrorView(withNetworkError, resource.isNetworkError());
        }
    }

    public abstract void refreshAfterUserClickOnNetworkError();

    @Override
    public void userHasClickedOnRefresh() {
        // A retry tap on the network-error view goes straight to the subclass refresh.
        refreshAfterUserClickOnNetworkError();
    }

}
