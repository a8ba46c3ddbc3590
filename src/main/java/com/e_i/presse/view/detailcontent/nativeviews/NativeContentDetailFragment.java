/*
 * Base fragment that shows one content item as a native RecyclerView list, with an action bar, a
 * suggestion bar and a consent recollection view over it. Subclasses supply the view model and the
 * adapter. Views are bound in onCreateView, and the view model is created in onActivityCreated.
 * Its LiveData streams then drive the adapter list, the zoom, button visibility and the
 * recollection state. Scrolling builds a running vertical offset, which is compared with the
 * position of the first Taboola unit to decide whether the suggestion bar or the recollection view
 * may show at the bottom. Clicks from the bars, the adapter and the consent view are tagged for
 * analytics where needed and passed on to the listener.
 */
package com.e_i.presse.view.detailcontent.nativeviews;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.menu.MenuListContent;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper;
import com.e_i.presse.helpers.nativeads.taboola.TaboolaLoaderHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.consent.ConsentForceRecollectionView;
import com.e_i.presse.view.detailcontent.ContentDetailFragmentListener;
import com.e_i.presse.view.detailcontent.DetailActionBarView;
import com.e_i.presse.view.detailcontent.SuggestionBar;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.RelatedContentAdapter;

import java.util.List;

public abstract class NativeContentDetailFragment<T extends ContentDetailFragmentListener, VM extends NativeContentDetailFragmentViewModel> extends FragmentBase<T> implements DetailActionBarView.Listener, RelatedContentAdapter.Listener, NativeAdapter.Listener,  NativeAdapter.Provider, View.OnClickListener, ConsentForceRecollectionView.Listener {

    protected NativeAdapter adapter;
    protected ConsentForceRecollectionView recollectionView;
    protected DetailActionBarView detailActionBar;
    protected SuggestionBar suggestionBar;
    /**
     * Running vertical scroll offset in pixels, built by summing every dy from onScrolled rather
     * than read from the RecyclerView, so it starts at 0 for each new instance.
     */
    private int recyclerViewScroll = 0;
    private int oldRecyclerViewScroll = 0;
    protected RecyclerView recyclerView;
    /**
     * Cleared in onDestroyView so a recreated view starts with it false.
     */
    protected boolean wasDisplayContentCalled = false;
    protected VM viewModel;
    private DfpAdLoaderHelper adLoaderHelper;
    private TaboolaLoaderHelper taboolaLoaderHelper;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Result of the last checkIfRecollectionMustBeDisplayed call; when true, handleScrollChange
     * drives the recollection view instead of the suggestion bar.
     */
    private boolean displayRecollection = false;
    private boolean userIsSubscriber = false;
    /**
     * Starts true so the recollection view stays hidden until the view model reports that ad
     * purposes are refused.
     */
    private boolean adPurposesAuthorized = true;
    /**
     * Y of the first Taboola unit in list coordinates (window Y plus the scroll offset at
     * measurement time); 0 means not measured yet, which canDisplayBottomElement treats as no
     * limit.
     */
    private int innerTaboolaViewYPos;
    /**
     * Keeps the recollection display tagged at most once per fragment instance, whether the tag
     * comes from checkIfRecollectionMustBeDisplayed or from setUserVisibleHint.
     */
    private boolean recollectionDisplayTagged = false;
    /**
     * Set by adHasLoaded; once true, initInnerViewsMetrics remeasures the Taboola position on
     * every scroll instead of only while it is unknown.
     */
    private boolean adHasLoaded;
    public ContentBase content;
    protected View loadingView;
    public List<ContentLight> contentList;

    /**
     * Called once per onActivityCreated, after the views exist; the result is kept in viewModel.
     */
    public abstract VM createViewModel();
    /**
     * Called in onCreateView; the returned adapter is attached to the list and kept in adapter.
     */
    public abstract NativeAdapter getAdapter();

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_native_detail_layout;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Everything below depends on the inflated layout, so it is skipped when the base class
        // returns no view.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if ( view != null ) {

            detailActionBar = view.findViewById(R.id.detail_action_bar);
            detailActionBar.setListener(this);

            suggestionBar = view.findViewById(getSuggestionBarId());
            suggestionBar.setOnClickListener(this);

            recollectionView = view.findViewById(R.id.consent_forcerecollection_view);
            recollectionView.setListener(this);

            adapter = getAdapter();

            recyclerView = view.findViewById(R.id.recyclerview);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            // Change animations are turned off so items the adapter replaces are rebound in place
            // without the default cross-fade.
            SimpleItemAnimator animator = (SimpleItemAnimator)recyclerView.getItemAnimator();
            if ( animator != null ) {
                animator.setSupportsChangeAnimations(false);
            }
            recyclerView.setItemAnimator(animator);

            // The previous offset is saved before dy is added, so handleScrollChange can tell
            // scrolling up (offset falling) from scrolling down.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    oldRecyclerViewScroll = recyclerViewScroll;
                    recyclerViewScroll += dy;
                    handleScrollChange(oldRecyclerViewScroll, recyclerViewScroll);

                }
            });

            loadingView = view.findViewById(R.id.loading_view);
        }

        return view;
    }

    /**
     * Overridable so a subclass layout can use another id; the view found there must be a
     * SuggestionBar.
     */
    public int getSuggestionBarId() {
        return R.id.suggestionbar;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model is created here, after onCreateView, so setTaboola and every observer
        // below see a non-null viewModel; the observers are bound to the view lifecycle owner.
        viewModel = createViewModel();
        setTaboola();

        // Updates that arrive after the view is gone are ignored; a non-null zoom goes to the
        // adapter.
        viewModel.getZoom().observe(getViewLifecycleOwner(), (zoom) -> {
            if ( getView() == null ) {
                return;
            }
            if ( zoom != null ) {
                handleZoomLevelChange(zoom);
            }
        });

        viewModel.getNativeItemListLiveData().observe(getViewLifecycleOwner(), nativeItems -> {
            if ( nativeItems != null ) {
                adapter.submitList(nativeItems);
            }
        });

        // A true value marks the user as not a subscriber and shows the subscribe button only if
        // purchase is activated; false marks a subscriber. Either way the recollection check is
        // rerun. Null only hides the button and leaves the subscriber state unchanged.
        viewModel.shouldHideSubscriptionButton().observe(getViewLifecycleOwner(), shouldhide -> {
            if ( shouldhide != null) {
                boolean isReadEnabled = ApplicationData.isPurchaseFeatureActivated() && shouldhide;
                detailActionBar.setSubscribeButtonVisibility(isReadEnabled);

                viewModel.refreshFloatingSubscribeButton(isReadEnabled);

                userIsSubscriber = !shouldhide;
                checkIfRecollectionMustBeDisplayed();
            } else {
                detailActionBar.setSubscribeButtonVisibility(false);
            }
        });

        // Each non-null value reruns the recollection check with the new consent state.
        viewModel.adPurposesAuthorized().observe(getViewLifecycleOwner(), adPurposesAuthorized -> {
            if ( adPurposesAuthorized != null ) {
                this.adPurposesAuthorized = adPurposesAuthorized;
                checkIfRecollectionMustBeDisplayed();
            }
        });

        viewModel.readLaterSelectedLiveData().observe(getViewLifecycleOwner(), readLaterSelected -> {
            if ( readLaterSelected != null ) {
                viewModel.refreshFloatingReadLaterButton(readLaterSelected);
            }
        });


        viewModel.getSuggestedContent().observe(getViewLifecycleOwner(), (suggestedContent) -> {
            if ( suggestedContent != null ) {
                suggestionBar.setSuggestedContent(suggestedContent);
            }
        });


        viewModel.isUserConnectedLiveData().observe(getViewLifecycleOwner(), (userConnected) -> {
            if ( userConnected != null && recollectionView != null ) {
                recollectionView.handleUserStatus(userConnected);
            }
        });

        // SessionData holds whether the recollection view was folded; userHasClickedOnConsentFold
        // writes that value and this observer passes it back to the view.
        SessionData.hasUserReducedConsentForceRecollectionView().observe(getViewLifecycleOwner(), (recollectionReduced) -> {
            if ( recollectionReduced != null && recollectionView != null ) {
                recollectionView.handleViewState(recollectionReduced);
            }
        });

        // A view is counted here only if the fragment is already visible; otherwise
        // setUserVisibleHint counts it when the fragment becomes visible.
        if ( this.getUserVisibleHint() ) {
            viewModel.incrementContentViewCount();
        }

        // The comments button shows only when content exists and allows comments.
        detailActionBar.setCommentButtonVisibility(viewModel != null && viewModel.content != null && viewModel.getContent().getAreCommentsAllowed());
    }

    @Override
    public int getAvailableWidth() {
        // Converts a pixel width to dp, using the list's measured width, or the screen width while
        // the list is unmeasured or gone. For example, 1080 px at density 2.625 gives 411 dp.
        float desityFactor = getResources().getDisplayMetrics().density;
        int widthInDp = recyclerView != null && recyclerView.getMeasuredWidth() != 0 ? recyclerView.getMeasuredWidth() : Resources.getSystem().getDisplayMetrics().widthPixels;

        return (int)(widthInDp / desityFactor);
    }

    public void handleZoomLevelChange(float zoomLevel) {
        if ( adapter != null ) {
            adapter.setZoomLevel(zoomLevel);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onDestroyView() {
        // getAdLoaderHelper creates a helper if none exists; the field is nulled below, so a later
        // view gets a fresh helper.
        getAdLoaderHelper().onDestroy();

        detailActionBar.setListener(null);
        suggestionBar.setOnClickListener(null);
        recyclerView.removeOnScrollListener(scrollListener);

        recyclerView.setOnTouchListener(null);

        if ( taboolaLoaderHelper != null ) {
            taboolaLoaderHelper.onDestroyView();
        }


        // View references are dropped so the destroyed hierarchy is not reachable from the
        // fragment; taboolaLoaderHelper is kept and reused by setTaboola on a later view.
        detailActionBar = null;
        suggestionBar = null;
        adapter = null;
        adLoaderHelper = null;
        recyclerView = null;
        scrollListener = null;
        wasDisplayContentCalled = false;

        super.onDestroyView();
    }

    private boolean canDisplayBottomElement(int recyclerViewScroll) {
        // True while the bottom of the screen (scroll plus screen height) is above the first
        // Taboola unit, or when that position is unmeasured. With a 1920 px screen and the unit at
        // 3000, a scroll of 500 gives 2420 < 3000, so true; a scroll of 1200 gives 3120, so false.
        return ( recyclerViewScroll + getResources().getDisplayMetrics().heightPixels < innerTaboolaViewYPos ) || innerTaboolaViewYPos == 0;
    }

    private void checkIfRecollectionMustBeDisplayed() {

        if ( recollectionView == null ) {
            return;
        }

        // Recollection shows only when the view model activates it, the user is not a subscriber
        // and ad purposes are refused; the observers call back here whenever either of the last
        // two changes.
        displayRecollection =  viewModel.isRecollectionActivated && !userIsSubscriber && !adPurposesAuthorized;

        if ( !displayRecollection ) {
            recollectionView.handleVisibility(false);
            return;
        }

        recollectionView.handleVisibility(true);

        // The display is tagged only while the fragment is visible; if it is not,
        // setUserVisibleHint tags it later.
        if ( !recollectionDisplayTagged ) {
            if ( this.getUserVisibleHint()) {
                AnalyticsHelper.Content.tagRecollectionDisplay();
                recollectionDisplayTagged = true;
            }
        }
    }

    private void handleScrollChange(int oldScroll, int recyclerViewScroll) {

        // Metrics are refreshed before the small-move filter, so the Taboola position is still
        // measured on tiny scrolls.
        initInnerViewsMetrics(recyclerViewScroll, adHasLoaded);

        // Moves of 5 px or less, such as from 400 to 404, leave the bars as they are.
        if ( Math.abs(recyclerViewScroll - oldScroll) <= 5 ) {
            return;
        }

        // In recollection mode the suggestion bar stays hidden and the recollection view follows
        // only the Taboola limit, whatever the scroll direction.
        if ( displayRecollection && recollectionView != null ) {
            if ( suggestionBar != null ) {
                suggestionBar.handleVisibility(false);
            }
            if ( canDisplayBottomElement(recyclerViewScroll)) {
                recollectionView.handleVisibility(true);
            } else {
                recollectionView.handleVisibility(false);
            }
        } else {

            if ( suggestionBar == null ) {
                return;
            }
            // The suggestion bar appears only while scrolling up above the Taboola unit, and each
            // appearance is tagged; scrolling down or reaching the unit hides it.
            if ( recyclerViewScroll < oldScroll && canDisplayBottomElement(recyclerViewScroll)) {
                suggestionBar.handleVisibility(true);
                if ( viewModel != null ) {
                    viewModel.tagSuggestionShown(suggestionBar.getSuggestedContent());
                }

            } else if (suggestionBar != null){
                suggestionBar.handleVisibility(false);
            }
        }
    }

    private void initInnerViewsMetrics(int yScroll, boolean force) {

        if ( recyclerView == null || adapter == null ) {
            return;
        }

        // Measures only when a Taboola unit exists and its position is unknown or a remeasure is
        // forced. Window Y plus the current scroll gives a list-relative Y: a unit at window Y 800
        // after a scroll of 1200 gives 2000. A Y of 0 or less keeps the old value.
        if ( adapter.getFirstTaboolaUnit() != null && ( innerTaboolaViewYPos == 0 || force)) {
            int[] taboolaLocation = new int[2];
            adapter.getFirstTaboolaUnit().getLocationInWindow(taboolaLocation);
            if ( taboolaLocation[1] > 0 ) {
                innerTaboolaViewYPos = taboolaLocation[1] + yScroll;
            }
        }
    }

    @Override
    public void onResume() {
        // The helper is created lazily if needed, so resume still works after onDestroyView has
        // nulled it.
        getAdLoaderHelper().onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        getAdLoaderHelper().onPause();
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible, counts a content view once the view model exists, and tags a
        // recollection view that is already shown but not yet tagged.
        if ( isVisibleToUser ) {
            if ( viewModel != null ) {
                viewModel.incrementContentViewCount();
            }
            if ( recollectionView != null && recollectionView.getVisibility() == View.VISIBLE && !recollectionDisplayTagged) {
                AnalyticsHelper.Content.tagRecollectionDisplay();
                recollectionDisplayTagged = true;
            }
        }
    }

    public DfpAdLoaderHelper getAdLoaderHelper() {
        // Created lazily from the current activity; onDestroyView clears it, so the next call
        // builds a new one.
        if ( adLoaderHelper == null ) {
            adLoaderHelper = new DfpAdLoaderHelper(getActivity());
        }
        return adLoaderHelper;
    }

    public TaboolaLoaderHelper getTaboolaLoaderHelper() {
        if ( taboolaLoaderHelper == null ) {
            taboolaLoaderHelper = new TaboolaLoaderHelper(getContext());
        }
        return taboolaLoaderHelper;
    }

    private void setTaboola() {
        // Needs viewModel and content with a relative URL; otherwise Taboola is left unconfigured.
        // Subscriber status counts as false when the view model has no capabilities helper.
        if ( viewModel == null || viewModel.getContent() == null || viewModel.getContent().getRelativeUrl() == null ) {
            return;
        }
        getTaboolaLoaderHelper().setTaboolaPage(viewModel.getContent().getRelativeUrl());
        getTaboolaLoaderHelper().setHasSubscription(viewModel.userCapabilitiesHelper != null && viewModel.userCapabilitiesHelper.handleAsSubscriber());
    }

    @Override
    public void onClick(View v) {
        // Only the suggestion bar is handled, and only when it holds suggested content; the
        // opening is tagged before the listener receives the content, the user path and
        // contentList.
        if ( v.getId() == R.id.suggestionbar && listener != null && suggestionBar != null && suggestionBar.getSuggestedContent() != null ) {
            viewModel.tagSuggestionOpening(suggestionBar.getSuggestedContent());
            listener.userHasClickedOnSuggestedContent(suggestionBar.getSuggestedContent(), getUserPath(), contentList);
        }
    }

    @Override
    public void userHasClickedOnCommentButton() {
        if ( listener != null && viewModel != null && viewModel.getContent() != null ) {
            listener.userHasClickedOnComments(viewModel.getContent());
        }
    }

    @Override
    public void userHasClickedOnZoom() {
        if ( listener != null ) {
            listener.userHasClickedOnDisplaySettingsButton();
        }
    }

    @Override
    public void userHasClickedOnBackButton() {
        if ( listener != null ) {
            listener.userHasClickedOnBackButton();
        }
    }

    @Override
    public void userHasClickedOnShareButton() {
        ContentBase content = viewModel.getContent();
        if ( content != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Shares plain text made of the title, a newline and the URL through the system
            // chooser.
            intent.putExtra(Intent.EXTRA_TEXT, content.getTitle() + "\n" + content.getUrl());
            startActivity(Intent.createChooser(intent, getString(R.string.share_label_title)));
        }
    }

    @Override
    public void userHasClickedOnSubscribeButton() {
        // The bottom-bar subscription click is tagged with the content URL before it is forwarded.
        if ( listener != null && viewModel.getContent() != null) {
            AnalyticsHelper.tagClickOnSubscriptionInBottomBar(viewModel.getContent().getUrl());
            listener.userHasClickedOnSubscribeButton(viewModel.getContent().getUrl());
        }
    }

    @Override
    public void userHasClickedOnKeyword(MenuListContent menuListContent) {
        if ( listener != null ) {
            listener.userHasClickedOnKeyword(menuListContent);
        }
    }

    @Override
    public void userHasClickedOnReadLaterOfRelatedContent(ContentLight contentLight) {
        if ( contentLight != null ) {
            listener.userHasClickedOnReadLaterButton(contentLight);
            viewModel.tagClickOnReadLaterButtonOfRelatedContent(contentLight);
        }
    }

    @Override
    public void userHasClickedOnRelatedContent(ContentLight content) {
        if ( listener != null && content != null ){
            listener.userHasClickedOnRelatedContent(content);
            viewModel.tagRelatedContentOpening(content);
        }
    }

    @Override
    public void userHasClickedOnTaboolaContent(String url, boolean isOrganic) {
        if ( listener != null ) {
            listener.userHasClickedOnTaboolaContent(url, isOrganic);
        }
    }

    @Override
    public void adHasLoaded() {
        adHasLoaded = true;
    }

    @Override
    public void userHasClickedOnConnexionButtonInConsent(boolean isRecollectionClosed) {
        if ( listener != null ) {
            // The consent handlers tag the click with the view's closed state and then forward it;
            // nothing is tagged when there is no listener.
            AnalyticsHelper.Content.tagRecollectionConnectionButton(isRecollectionClosed);
            listener.userHasClickedOnConnexion();
        }
    }

    @Override
    public void userHasClickedOnCMPButtonInConsent(boolean isRecollectionClosed) {
        if ( listener != null ) {
            AnalyticsHelper.Content.tagRecollectionCMPButton(isRecollectionClosed);
            listener.userHasClickedOnCmpButton();
        }
    }

    @Override
    public void userHasClickedOnSubscribeButtonInConsent(boolean isConsentViewClosed) {
        if ( listener != null && viewModel.getContent() != null ) {
            AnalyticsHelper.Content.tagRecollectionSubscribeButton(isConsentViewClosed);
            listener.userHasClickedOnSubscribeButton(viewModel.getContent().getUrl());
        }
    }

    @Override
    public void userHasClickedOnConsentFold(boolean isToBeClosed) {
        // Tagged and stored even without a listener; the stored value returns through the
        // SessionData observer in onActivityCreated to update the view.
        AnalyticsHelper.Content.tagRecollectionFoldButton(isToBeClosed);
        SessionData.setHasUserReducedConsentForceRecollectionView(isToBeClosed);
    }
}
