/*
 * Shows a live content page and, while the live is ongoing and the page is visible to the user,
 * reloads it every 30 seconds. A Handler posts refreshRunnable after the delay, and the runnable
 * asks the view model to refresh. The content LiveData then emits a final resource, and the
 * observer schedules the next run, so the cycle continues only while each reload comes back
 * ongoing. Pausing or losing visibility removes the pending run, while resuming or regaining
 * visibility schedules one from the current content.
 */
package com.e_i.presse.view.detailcontent.nativeviews.live;

import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.Live;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.view.detailcontent.ContentDetailFragmentListener;
import com.e_i.presse.view.detailcontent.nativeviews.NativeAdapter;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragment;

/**
 * Live Detail Fragment.
 */
public class LiveDetailFragment extends
        NativeContentDetailFragment<LiveDetailFragment.Listener, LiveDetailFragmentViewModel> implements
        NativeAdapter.Listener, NativeAdapter.Provider {

    /**
     * Listener to handle communication with the Activity.
     */
    public interface Listener extends ContentDetailFragmentListener {

    }

    //region Variables

    // Handler to refresh the content.
    private final Handler handler = new Handler();
    /**
     * The null check guards a run that fires before the view model exists. Authentication state is
     * read when the run fires, not when it was scheduled.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewModel != null) {
                viewModel.refreshContent(isUserAuthenticated());
            }
        }
    };

    // Refresh timeout
    private final static int REFRESH_TIMEOUT_IN_MILLISECONDS = 30000;
    //endregion

    //region Fragment lifecycle
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observes on the Live content
        if (getViewLifecycleOwner() != null) {
            // Only final resources are acted on. A successful load with data refreshes the ads and
            // schedules from the new live state. A failure or an empty result reschedules from the
            // last content held, so a failed reload does not end auto refresh.
            viewModel.getContentLiveData().observe(getViewLifecycleOwner(), new Observer<ResourceBase<ContentBase>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<ContentBase> resource) {
                    if (resource != null && resource.isFinal()) {
                        if (resource.isSuccess() && resource.getData() != null) {
                            getAdLoaderHelper().onRefresh();
                            handleRefresh(((Live)resource.getData()));
                        } else {
                            handleRefresh((Live) viewModel.getContent());
                        }
                    }

                }
            });

        }
    }

    @Override
    public void onPause() {
        // Cancels the pending run before pausing so no reload starts while the page is in the
        // background.
        stopRefresh();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (viewModel != null) {
            // Reschedules from the cached content, since onPause removed the pending run.
            handleRefresh((Live) viewModel.getContent());
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Any hint change other than becoming visible with a view model present cancels the
        // refresh.
        if (isVisibleToUser && viewModel != null) {
            handleRefresh((Live) viewModel.getContent());
        } else {
            stopRefresh();
        }
    }
    //endregion

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_native_detail_layout;
    }

    @Override
    public boolean shouldFragmentChangeStatusBarState() {
        return false;
    }

    @Override
    public LiveDetailFragmentViewModel createViewModel() {
        // The factory carries the live content, the content list and the user path into the view
        // model.
        LiveDetailFragmentViewModel.Factory factory = new LiveDetailFragmentViewModel.Factory(BaseApplication.getApplication(),
                ((Live)content), contentList, getUserPath());
        return new ViewModelProvider(this, factory).get(LiveDetailFragmentViewModel.class);
    }

    /**
     * The user has clicked on the header image.
     */
    @Override
    public void userHasClickedOnHeaderImage() {
        // Do nothing yet
    }

    //region Auto refreshing
    @Override
    public NativeAdapter getAdapter() {
        return new LiveAdapter(this, getAdLoaderHelper(), getTaboolaLoaderHelper(), this);
    }

    /**
     * Handle refresh for a content that may needs refresh
     */
    private void handleRefresh(Live oldLive) {
        // Schedules the next refresh only when the page is user visible, content exists and its
        // state is ONGOING. Any other state ends the cycle until a later call finds it ongoing
        // again.
        if (getUserVisibleHint() && oldLive != null && oldLive.getState() == Live.LiveState.ONGOING) {
            handler.postDelayed(refreshRunnable, REFRESH_TIMEOUT_IN_MILLISECONDS);
        }
    }

    /**
     * Stop the refresh.
     */
    private void stopRefresh() {
        // Removes every pending post of refreshRunnable from this handler.
        handler.removeCallbacks(refreshRunnable);
    }
    //endregion
}
