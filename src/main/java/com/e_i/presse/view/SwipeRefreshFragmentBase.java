/*
 * Adds pull-to-refresh to a loading fragment. After the parent builds the view, the
 * SwipeRefreshLayout at the id the subclass supplies is coloured and gets this fragment as its
 * refresh listener. handleLoading follows initial loads: it blocks the pull gesture while one
 * runs, then re-enables it and stops the spinner. handleFurtherLoading, usually driven by
 * FurtherLoadStateObserver, shows the spinner while more data loads and a short snackbar on a
 * network error. Both handlers use the layout field, so they work only between onCreateView and
 * onDestroyView.
 */
package com.e_i.presse.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.e_i.presse.R;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.view.Event;
import com.google.android.material.snackbar.Snackbar;

public abstract class SwipeRefreshFragmentBase<T extends FragmentBaseListener> extends LoadingFragmentBase<T> implements SwipeRefreshLayout.OnRefreshListener {

    protected SwipeRefreshLayout swipeRefreshLayout;

    @IdRes
    public abstract int getSwipeRefreshLayout();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            // The id must exist in the inflated view, otherwise the lookup gives null and the next
            // line throws.
            swipeRefreshLayout = view.findViewById(this.getSwipeRefreshLayout());
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(view.getContext(), R.color.main));
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(view.getContext(), R.color.invariant_white));
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // The refresh listener is detached before the reference is dropped, so no pull gesture
        // reaches this fragment once its view is gone.
        swipeRefreshLayout.setOnRefreshListener(null);
        swipeRefreshLayout = null;
        super.onDestroyView();
    }

    @Override
    public void handleLoading(ResourceBase resource, boolean withInitialLoading, boolean withNoData, boolean withNetworkError) {
        super.handleLoading(resource, withInitialLoading, withNoData, withNetworkError);

        // A null resource leaves the swipe state as it is.
        if (resource != null) {
            if (resource.isLoading()) {
                // Disabled so the user cannot start a second refresh by pulling during an initial
                // load.
                this.swipeRefreshLayout.setEnabled(false);
            } else {
                this.swipeRefreshLayout.setEnabled(true);
                this.swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    public void handleFurtherLoading(ResourceBase resource) {
        if (resource != null) {
            // The snackbar needs an attached view as its anchor, so it is skipped once the view is
            // destroyed.
            if (resource.isNetworkError() && this.getView() != null) {
                Snackbar.make(this.getView(), R.string.common_error_connection, Snackbar.LENGTH_SHORT).show();
            }
            if (resource.isLoading()) {
                // Only switched on when it is off, so a spinner that is already running is left
                // alone.
                if (!swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(true);
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void refreshAfterUserClickOnNetworkError() {
        // A retry after a network error takes the same path as a pull gesture.
        onRefresh();
    }

    public class FurtherLoadStateObserver implements Observer<Event<ResourceBase>> {

        @Override
        public void onChanged(@Nullable Event<ResourceBase> resourceBaseEvent) {
            // the event is only consumed once the loading has succeeded
            if (resourceBaseEvent != null) {
                ResourceBase resource = resourceBaseEvent.peekContent();
                handleFurtherLoading(resource);
                // peekContent leaves the event unconsumed. getContentIfNotHandled is called only
                // to mark a successful load as handled, and its return value is ignored.
                if (resource != null && resource.isSuccess())
                    resourceBaseEvent.getContentIfNotHandled();
            }
        }
    }
}
