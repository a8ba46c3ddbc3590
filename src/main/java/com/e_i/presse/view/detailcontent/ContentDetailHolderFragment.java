/*
 * Hosts one content item: it loads the item's full data, then shows the detail fragment that fits
 * it. onActivityCreated builds a view model from the public content and shouldDisplayInterstitial
 * fields and observes it. Each content resource goes to the base loading handler, and a successful
 * one with data replaces the child fragment, tags the screen and may request an interstitial ad.
 * The interstitial needs both the view model's event and loaded content, so both observers call
 * handleLoadingOfInterstitial. The public fields must be set before onActivityCreated, and
 * isPreloaded before the content arrives, because displayContent copies it into web child
 * fragments.
 */
package com.e_i.presse.view.detailcontent;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.PurchaseOrder;
import com.e_i.presse.businessmodel.User;
import com.e_i.presse.businessmodel.editorial.content.Article;
import com.e_i.presse.businessmodel.editorial.content.Audio;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.Gallery;
import com.e_i.presse.businessmodel.editorial.content.Live;
import com.e_i.presse.businessmodel.editorial.content.RichContent;
import com.e_i.presse.businessmodel.editorial.content.RichLive;
import com.e_i.presse.businessmodel.editorial.content.Survey;
import com.e_i.presse.businessmodel.editorial.content.Video;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.helpers.dfpads.AdHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.LoadingFragmentBase;
import com.e_i.presse.view.detailcontent.nativeviews.audio.AudioDetailFragment;
import com.e_i.presse.view.detailcontent.nativeviews.gallery.GalleryDetailFragment;
import com.e_i.presse.view.detailcontent.nativeviews.live.LiveDetailFragment;
import com.e_i.presse.view.detailcontent.nativeviews.survey.SurveyDetailFragment;
import com.e_i.presse.view.detailcontent.nativeviews.video.VideoDetailFragment;
import com.e_i.presse.view.detailcontent.webviews.ArticleDetailFragment;
import com.e_i.presse.view.detailcontent.webviews.RestrictedDetailFragment;
import com.e_i.presse.view.detailcontent.webviews.RichContentDetailFragment;
import com.e_i.presse.view.detailcontent.webviews.RichLiveDetailFragment;
import com.e_i.presse.view.detailcontent.webviews.WebContentDetailFragment;

import java.lang.ref.WeakReference;
import java.util.List;

public class ContentDetailHolderFragment extends LoadingFragmentBase implements RichLiveDetailFragment.RefreshListener {
    /**
     * Told when this holder has requested an interstitial ad; the holder keeps it only through a
     * weak reference.
     */
    public interface PagerListener {
        void interstitialWasRequested();
    }

    /**
     * Tag of the child in R.id.fragment_holder, which setUserVisibleHint uses to find it again.
     */
    private static final String FRAGMENT_TAG = "content";

    private ContentDetailHolderFragmentViewModel viewModel;
    private WeakReference<PagerListener> pagerListener;

    /**
     * Read once in onActivityCreated to create the view model; contentList is handed to each child
     * fragment.
     */
    public ContentLight content;
    public List<ContentLight> contentList;
    public boolean shouldDisplayInterstitial = false;

    /**
     * Copied into web child fragments when they are created; preload sets it on a child that
     * already exists.
     */
    public boolean isPreloaded = false;

    /**
     * The child last shown by displayContent, used by preload and handleAnalyticsTag and cleared
     * with the view.
     */
    private Fragment holdedFragment = null;

    /**
     * True while the current visible period has not been tagged. handleAnalyticsTag clears it, and
     * onPause or becoming hidden sets it again.
     */
    private boolean screenCanBeTagged = true;

    /**
     * Builds the child fragment that matches the loaded content and swaps it into the holder.
     */
    private void displayContent(@NonNull ContentBase content) {
        FragmentBase fragment = null;

        if (content == null) {
            return;
        }
        // Create correct fragment
        if (content.getHasUserAccessToContent()) {
            if (content instanceof Article) {
                fragment = new ArticleDetailFragment();
                ((ArticleDetailFragment)fragment).content = content;
                ((ArticleDetailFragment)fragment).contentList = contentList;
            }
            else if (content instanceof Audio) {
                fragment = new AudioDetailFragment();
                ((AudioDetailFragment)fragment).content = content;
                ((AudioDetailFragment)fragment).contentList = contentList;
            }
            else if (content instanceof Gallery) {
                fragment = new GalleryDetailFragment();
                ((GalleryDetailFragment)fragment).content = (Gallery)content;
                ((GalleryDetailFragment)fragment).contentList = contentList;
            }
            else if (content instanceof Live) {
                fragment = new LiveDetailFragment();
                ((LiveDetailFragment)fragment).content = content;
                ((LiveDetailFragment)fragment).contentList = contentList;
            }
            else if (content instanceof RichContent) {
                fragment = new RichContentDetailFragment();
                ((RichContentDetailFragment)fragment).content = content;
                ((RichContentDetailFragment)fragment).contentList = contentList;
            }
            else if (content instanceof RichLive) {
                fragment = new RichLiveDetailFragment();
                ((RichLiveDetailFragment)fragment).content = content;
                ((RichLiveDetailFragment)fragment).contentList = contentList;
                ((RichLiveDetailFragment)fragment).setRefreshListener(this);
            }
            else if (content instanceof Survey) {
                fragment = new SurveyDetailFragment();
                ((SurveyDetailFragment)fragment).content = (Survey)content;
                ((SurveyDetailFragment)fragment).contentList = contentList;
            }
            else if (content instanceof Video) {
                fragment = new VideoDetailFragment();
                ((VideoDetailFragment)fragment).content = content;
                ((VideoDetailFragment)fragment).contentList = contentList;
            }
        } else {
            fragment = new RestrictedDetailFragment();
            ((RestrictedDetailFragment) fragment).content = content;
            ((RestrictedDetailFragment) fragment).contentList = contentList;
        }
        // Display fragment
        if (fragment != null) {
            // The child receives the holder's user path and current visibility before it is
            // committed.
            fragment.setUserPath(getUserPath());
            fragment.setUserVisibleHint(getUserVisibleHint());
            if (fragment instanceof WebContentDetailFragment) {
                ((WebContentDetailFragment) fragment).isPreloaded = this.isPreloaded;
            }
            // commitAllowingStateLoss lets content that arrives after the state is saved be shown
            // without an exception, but the replacement can be lost when that state is restored.
            // The child also becomes the primary navigation fragment.
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment, FRAGMENT_TAG).setPrimaryNavigationFragment(fragment).commitAllowingStateLoss();
            holdedFragment = fragment;
        }
    }

    /**
     * Requests the ad only when the event yields TRUE from getContentIfNotHandled and the content
     * resource is a success with data. For example, if content arrives before any event is posted,
     * the content observer passes null and nothing happens. When the event is posted later, its
     * observer finds the loaded content and requests the ad.
     */
    private void handleLoadingOfInterstitial(Event<Boolean> shouldLoadInterstitial, ResourceBase<ContentBase> contentResource) {
        if (shouldLoadInterstitial != null && contentResource != null && contentResource.isSuccess() && contentResource.getData() != null) {
            Boolean shouldLoadInterstitialIfNotHandled = shouldLoadInterstitial.getContentIfNotHandled();
            if (shouldLoadInterstitialIfNotHandled != null && shouldLoadInterstitialIfNotHandled) {
                AdHelper.loadInterstitialAd(getActivity(), AdHelper.getTargetingForInterstitialAdOfContent(contentResource.getData()));
                // The pager is told only after the request, and only if the weak reference still
                // reaches it.
                if (pagerListener != null && pagerListener.get() != null) {
                    pagerListener.get().interstitialWasRequested();
                }
            }
        }
    }

    // Public API

    @Override
    public void contentHasBeenUpdate(@NonNull ContentBase content) {
        // Before onActivityCreated there is no view model, and the update is dropped. Removing the
        // observers first keeps an update delivered through getContent() from running the observer
        // again, which would rebuild and replace the child fragment. After this, the view no
        // longer observes content.
        if (viewModel != null) {
            // Stop observing content before updating it
            viewModel.getContent().removeObservers(getViewLifecycleOwner());

            viewModel.contentHasBeenUpdated(content);
        }
    }

    @Override
    public void handleAnalyticsTag() {
        // Tags at most once per visible period: setUserVisibleHint(true) and each successful load
        // both call this, and the flag stops the second call. For example, if the page becomes
        // visible before onActivityCreated, viewModel is null and the flag stays true, so the tag
        // happens when the content loads.
        if (getUserVisibleHint() && viewModel != null && screenCanBeTagged) {
            viewModel.tagScreenView();
            screenCanBeTagged = false;
            // A restricted child also records its own page view event along with the screen tag.
            if(holdedFragment != null && holdedFragment instanceof RestrictedDetailFragment){
                ((RestrictedDetailFragment)holdedFragment).hitPageViewEvent();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Create and set view model
        ContentDetailHolderFragmentViewModel.Factory factory = new ContentDetailHolderFragmentViewModel.Factory(BaseApplication.getApplication(), this.content, shouldDisplayInterstitial);
        // Scoped to this fragment, so the factory and the content and interstitial values it
        // captures are used only when no view model exists yet.
        viewModel = new ViewModelProvider(ContentDetailHolderFragment.this, factory).get(ContentDetailHolderFragmentViewModel.class);
        if (getViewLifecycleOwner() != null) {
            // Observe content to update view
            viewModel.getContent().observe(getViewLifecycleOwner(), new Observer<ResourceBase<ContentBase>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<ContentBase> resource) {
                    // Every resource, including loading and error states, goes to the base
                    // handler; only a success with data builds the child.
                    handleLoading(resource);
                    if (resource != null && resource.isSuccess() && resource.getData() != null) {
                        ContentDetailHolderFragment.this.displayContent(resource.getData());
                        handleAnalyticsTag();
                        // Check if interstitial should be loaded
                        handleLoadingOfInterstitial(ContentDetailHolderFragment.this.viewModel.shouldLoadInterstitialAd().getValue(), resource);
                    }
                }
            });
            // Observe should load interstitial to update view
            viewModel.shouldLoadInterstitialAd().observe(getViewLifecycleOwner(), new Observer<Event<Boolean>>() {
                @Override
                public void onChanged(@Nullable Event<Boolean> shouldLoadInterstitial) {
                    if (shouldLoadInterstitial != null) {
                        handleLoadingOfInterstitial(shouldLoadInterstitial, ContentDetailHolderFragment.this.viewModel.getContent().getValue());
                    }
                }
            });
            // Observe user
            viewModel.getUser().observe(getViewLifecycleOwner(), new Observer<User>() {
                @Override
                public void onChanged(@Nullable User user) {
                }
            });
            // Observe purchase order
            viewModel.getPurchaseOrder().observe(getViewLifecycleOwner(), new Observer<PurchaseOrder>() {
                @Override
                public void onChanged(@Nullable PurchaseOrder purchaseOrder) {
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // The child belongs to the destroyed view hierarchy, so the reference is dropped with it.
        holdedFragment = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen re-arms tagging for the next time it is shown.
        screenCanBeTagged = true;
    }

    /**
     * Only a web child can preload. Before content arrives there is no child, and the isPreloaded
     * field covers that case when displayContent runs.
     */
    public void preload() {
        if(holdedFragment != null && holdedFragment instanceof WebContentDetailFragment){
            ((WebContentDetailFragment)holdedFragment).isPreloaded = true;
            ((WebContentDetailFragment)holdedFragment).preloadWebView();
        }
    }

    @Override
    public void refreshAfterUserClickOnNetworkError() {
        if (viewModel != null) {
            // Reloads the content, passing whether the user is authenticated at the moment of the
            // retry.
            viewModel.refreshContent(SessionData.isUserAuthenticated());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible tags the screen, and being hidden re-arms tagging. isAdded guards the
        // child fragment manager, which cannot be used before the fragment is attached. The child
        // found by FRAGMENT_TAG then gets the same visibility.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            handleAnalyticsTag();
        } else {
            screenCanBeTagged = true;
        }
        if (isAdded()) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            if (fragment != null) {
                fragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    // FragmentBase

    @Override
    public int getFragmentLayout() {
        // Layout that holds R.id.fragment_holder for displayContent, plus the loading, network
        // error and no-data views returned below.
        return R.layout.fragment_not_loaded_content_layout;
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

    // Public API

    public void setPagerListener(PagerListener pagerListener) {
        // A null listener is ignored, so the one set earlier stays. The listener is held weakly,
        // so this fragment does not keep it alive.
        if (pagerListener != null) {
            this.pagerListener = new WeakReference<>(pagerListener);
        }
    }

    // Bottom bar override
    @Override
    public boolean shouldHideBottomNavigationBar() {
        // The bottom navigation bar stays hidden while a content item is shown.
        return true;
    }
}
