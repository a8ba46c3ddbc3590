/*
 * Shows one piece of editorial content as HTML in a WebView and wires that page to the app's
 * listener, ads, Taboola recommendations, a suggestion bar and a consent re-collection banner. The
 * view is built in onCreateView, but the view model is only created in onActivityCreated; its
 * LiveData then feeds the HTML, view count, zoom, subscription and consent state into the page and
 * the bars. JavaScript sent before a page finishes loading is queued in functionList and run from
 * onPageFinished, so callers can fire scripts at any time. Taps on links inside the page come back
 * through shouldOverrideUrlLoading to handleLink, which turns "templatelink" URIs into listener
 * calls. Scroll events, together with the Taboola block position the page reports, decide when the
 * suggestion bar or the re-collection banner may show.
 */
package com.e_i.presse.view.detailcontent.webviews;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.menu.MenuListContent;
import com.e_i.presse.businessmodel.menu.WebMenu;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.extensions.ContextExtensionsKt;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper;
import com.e_i.presse.helpers.nativeads.gam.GamAdsHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.common.CustomChromeClient;
import com.e_i.presse.view.common.NoDataView;
import com.e_i.presse.view.consent.ConsentForceRecollectionView;
import com.e_i.presse.view.detailcontent.ContentDetailFragmentListener;
import com.e_i.presse.view.detailcontent.DetailActionBarView;
import com.e_i.presse.view.detailcontent.SuggestionBar;
import com.e_i.presse.view.detailcontent.webviews.webinterfaces.DigitekaWebInterface;
import com.e_i.presse.view.detailcontent.webviews.webinterfaces.GamAdsJavaScriptInterface;
import com.e_i.presse.view.detailcontent.webviews.webinterfaces.TaboolaPositionWebInterface;
import com.e_i.presse.view.utils.TemplateUtils;
import com.google.android.gms.ads.MobileAds;
import com.taboola.android.Taboola;
import com.taboola.android.listeners.TBLWebListener;
import com.taboola.android.tblweb.TBLWebUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the view model through createViewModel, can take links first in
 * hasHandledLink, and decide through shouldIncrementViewCount whether a visible page counts as a
 * view.
 */
public abstract class WebContentDetailFragment<T extends ContentDetailFragmentListener, VM extends WebContentDetailFragmentViewModel> extends FragmentBase<T> implements DetailActionBarView.Listener, GamAdsHelper.Listener, View.OnClickListener, DigitekaWebInterface.Listener, TaboolaPositionWebInterface.Listener, ConsentForceRecollectionView.Listener {

    /**
     * URI authorities that handleLink reads from "templatelink" links produced by the page
     * template, one case for each in its switch.
     */
    private static final String KEYWORDS_LINK_KEY = "keywords";
    private static final String EXPAND_KEYWORD_KEY = "unfoldKeywords";
    private static final String RELATED_CONTENT_LINK_KEY = "relatedContent";
    private static final String COMMENTS_LINK_KEY = "comments";
    private static final String ZOOM_LINK_KEY = "changetextsize";
    private static final String SHARE_LINK_KEY = "share";
    private static final String SUBSCRIBE_LINK_KEY = "subscribe-actions";
    private static final String INTERNAL_LINK_KEY = "templatelink";
    private static final String CONNECTED_BASE_URL_BASE = "https://%1$s%2$s";
    private static final String READ_LATER_LINK_KEY = "togglereadlater";
    private static final String RELATED_CONTENT_READ_LATER_LINK_KEY = "alireplustard";
    /**
     * The icon state is passed as "1" or "0", so a stored article gives "toggleReadLater(1)".
     */
    private static final String READ_LATER_TOGGLE_ICON_JS_BASE = "toggleReadLater(%1$s)";
    /**
     * Filled with a related-content index and a boolean that %s prints as "true" or "false", for
     * example "setBookmark(2, false)".
     */
    private static final String RELATED_CONTENTS_READ_LATER_TOGGLE_ICON_JS_BASE = "setBookmark(%1$s, %2$s)";

    protected ObservableWebView webView;
    public ContentBase content;
    public List<ContentLight> contentList;
    protected VM viewModel;
    public boolean isPreloaded = false;
    protected DetailActionBarView detailActionBar;
    protected SuggestionBar suggestionBar;
    protected ConsentForceRecollectionView recollectionView;
    protected View loadingView;
    private View statusBarView;
    private NoDataView errorView;
    private TBLWebUnit taboolaWebUnit;
    private DfpAdLoaderHelper dfpAdLoaderHelper;
    private GamAdsHelper gamAdsHelper;
    private GamAdsJavaScriptInterface gamAdsJavaScriptInterface;
    /**
     * Ad information collected from GamAdsHelper; for a key seen twice, the first value is kept.
     */
    private final HashMap<String, String> gamAdInformations = new HashMap<>();

    /**
     * Scripts waiting for the page to finish loading; onPageFinished runs them in order and then
     * empties the list.
     */
    protected final List<String> functionList = new ArrayList<>();
    /**
     * Starts true, so every script sent before the first page finishes goes into functionList
     * instead of being evaluated.
     */
    private boolean isWebViewLoading = true;
    /**
     * Set once HTML has been handed to the WebView, so preloadWebView does not load the same
     * content again.
     */
    private boolean isWebViewLoaded = false;
    private FrameLayout webViewContainer;
    /**
     * Top of the Taboola block in physical pixels. -2 means no report yet and -1 means the page
     * has no such block; any negative value lets bottom elements show.
     */
    private int taboolaTopPosition = -2;
    /**
     * Result of the last checkIfRecollectionMustBeDisplayed; while true, handleScroll shows the
     * banner in place of the suggestion bar.
     */
    private boolean displayRecollection = false;
    private boolean userIsSubscriber = false;
    /**
     * Starts true, so the banner stays hidden until the view model reports that ad purposes are
     * refused.
     */
    private boolean adPurposesAuthorized = true;
    /**
     * Makes sure the banner display is tagged only once for each fragment instance, whether the
     * tag comes from checkIfRecollectionMustBeDisplayed or setUserVisibleHint.
     */
    private boolean recollectionDisplayTagged = false;

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates getFragmentLayout; every setup step below is skipped if it
        // returns null.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {

            // Initialize the list of javascript function
            functionList.clear();

            // Status bar
            statusBarView = view.findViewById(R.id.status_bar_view);
            // Sets the placeholder view's height to the system status bar height, so the content
            // starts below the status bar.
            final ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            layoutParams.height = ViewUtils.INSTANCE.getStatusBarHeight(view.getContext());
            statusBarView.setLayoutParams(layoutParams);
            // Action bar
            detailActionBar = view.findViewById(R.id.detail_action_bar);
            // Webview container
            webViewContainer = view.findViewById(R.id.webview_container);
            // Suggestion bar
            suggestionBar = view.findViewById(R.id.webview_suggestionbar);
            // Webview
            webView = view.findViewById(R.id.webview);
            // Loading view
            loadingView = view.findViewById(R.id.loading_view);
            // Error view
            errorView = view.findViewById(R.id.error_view);

            recollectionView = view.findViewById(R.id.consent_forcerecollection_view);
            recollectionView.setListener(this);

            // Webview configuration
            webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
            // The page's own scripts and the injected bridge scripts both need JavaScript turned
            // on.
            webView.getSettings().setJavaScriptEnabled(true);
            // Lets the page load resources over plain HTTP even though the connected base URL is
            // HTTPS.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);

            // Register the web view to display google ads webview
            MobileAds.registerWebView(webView);

            // GAM Ads interface
            gamAdsJavaScriptInterface = new GamAdsJavaScriptInterface(view.getContext());
            // GAM Ads helper
            gamAdsHelper = new GamAdsHelper(view.getContext(), webView, webViewContainer, this, gamAdsJavaScriptInterface, getDfpAdLoaderHelper());

            // JavaScript interfaces
            webView.addJavascriptInterface(new TaboolaPositionWebInterface(this), "TaboolaPositionWebInterface");
            webView.addJavascriptInterface(new DigitekaWebInterface(this), "DigitekaWebInterface");
            // The GAM bridge is exposed to page scripts as window.GTRFInterface; onDestroyView
            // removes all three bridge names.
            webView.addJavascriptInterface(gamAdsJavaScriptInterface, "GTRFInterface");

            // Execute the javascript to initialize web interfaces
            executeWebInterfaceJavaScript();

            // The bridge scripts were only queued by executeWebInterfaceJavaScript because
            // isWebViewLoading is still true, so this client's onPageFinished is what finally runs
            // them.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // reset webview loading state
                    isWebViewLoading = false;
                    // The isEmpty check outside the lock only skips the lock; the loop and clear
                    // run under the list's monitor. Because isWebViewLoading is already false,
                    // executeJsFunction evaluates each script now instead of adding it back to the
                    // list being iterated.
                    if (!functionList.isEmpty() && webView != null) {
                        synchronized (functionList) {
                            for (String function : functionList) {
                                executeJsFunction(function);
                            }
                            functionList.clear();
                        }
                    }

                    // Set icon for reading later
                    setReadLaterIcon();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // set the state of webview loading
                    isWebViewLoading = true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation goes through handleLink and returning true keeps the
                    // WebView from loading it, so the page itself never navigates away.
                    handleLink(url);
                    return true;
                }
            });

            // Use custom web chrome client
            webView.setWebChromeClient(new CustomChromeClient(container, webView));

            detailActionBar.setListener(this);
            suggestionBar.setOnClickListener(this);
            // Scroll deltas drive the suggestion bar and the re-collection banner; see
            // handleScroll.
            webView.addScrollChangeListener((scrollX, scrollY, oldScrollX, oldScrollY) -> handleScroll(oldScrollY, scrollY));

            // Taboola renders inside the same WebView; a click on one of its items goes to the
            // listener, and returning false leaves the click handling to the Taboola library.
            taboolaWebUnit = Taboola.getWebPage().build(webView, new TBLWebListener() {
                @Override
                public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean isOrganic, @Nullable String customData) {
                    if (listener != null) {
                        ((ContentDetailFragmentListener) listener).userHasClickedOnTaboolaContent(clickUrl, isOrganic);
                    }
                    return false;
                }
            });

            // Content is fetched now only for a fragment that is already visible; other fragments
            // fetch later from setUserVisibleHint. The darkMode property is sent only when the app
            // is in dark mode.
            if (getUserVisibleHint()) {
                HashMap<String, String> map = new HashMap<>();
                if (ContextExtensionsKt._isAppInDarkMode(view.getContext())) {
                    map.put("darkMode", "true");
                }
                taboolaWebUnit.setUnitExtraProperties(map);
                taboolaWebUnit.fetchContent();
            }

            // Initialize the read later icons of the related contents
            final ContentBase contentBase = viewModel != null && viewModel.getContent() != null ? viewModel.getContent() : content;
            if (contentBase != null && contentBase.getRelatedContents() != null && !contentBase.getRelatedContents().isEmpty()) {
                int index = 0;
                for (ContentLight content : contentBase.getRelatedContents()) {
                    // Queues one setBookmark call for each related item, in list order, with its
                    // position and whether it is already stored; for three items this gives
                    // indices 0, 1 and 2.
                    functionList.add(String.format(RELATED_CONTENTS_READ_LATER_TOGGLE_ICON_JS_BASE, index++, BaseApplication.getApplication().getReadLaterHelper().contentAlreadyAddedInStorage(content)));
                }
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches listeners before the views are dropped, so no callbacks reach a fragment whose
        // view is gone.
        detailActionBar.setListener(null);
        suggestionBar.setOnClickListener(null);
        if (taboolaWebUnit != null) {
            taboolaWebUnit.clear();
            taboolaWebUnit = null;
        }

        if (gamAdsHelper != null) {
            gamAdsHelper.onDestroy();
            gamAdsHelper = null;
        }

        // Teardown order: remove clients and bridges, load an empty page, clear history, detach
        // from the parent, then destroy. Any exception on the way is swallowed and the reference
        // is still cleared.
        try {
            if (webView != null) {
                webView.setWebViewClient(null);
                webView.setWebChromeClient(null);
                webView.removeJavascriptInterface("DigitekaWebInterface");
                webView.removeJavascriptInterface("TaboolaPositionWebInterface");
                webView.removeJavascriptInterface("GTRFInterface");
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.destroy();
                webView = null;
            }
        } catch (Exception ignored) {
            webView = null;
        }

        detailActionBar = null;
        suggestionBar = null;
        loadingView = null;
        statusBarView = null;
        errorView = null;
        webViewContainer = null;

        // Called last, after every view reference has been released.
        super.onDestroyView();
    }


    /**
     * Loads the HTML with the content URL as base, or with the connected URL when the user is
     * authenticated. Empty HTML shows the error view, and the loading view is hidden in every
     * case.
     */
    private void displayContent(final String html) {
        // When the HTML is not empty but the WebView or the content is missing, nothing is loaded
        // and the error view keeps its current state.
        if (!StringUtils.isEmpty(html)) {
            // Display only if webview property is initialized
            if (webView != null && viewModel.getContent() != null) {
                // Tags the webview as loaded
                isWebViewLoaded = true;

                // define url
                String url = viewModel.getContent().getUrl();
                if (isUserAuthenticated()) {
                    url = String.format(CONNECTED_BASE_URL_BASE, getResources().getString(R.string.universal_link_connected_host), viewModel.getContent().getRelativeUrl());
                }
                // The base URL lets relative links and resources in the HTML resolve against the
                // article's address.
                webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", "");
                errorView.setVisibility(View.GONE);
            }
        } else {
            errorView.setVisibility(View.VISIBLE);
        }

        // Hidden even when nothing was loaded, so the spinner never stays on screen after this
        // call.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }


    /**
     * Entry point for every script sent to the page. While the WebView is missing or a page is
     * loading, the script is queued and onPageFinished runs it later.
     */
    public void executeJsFunction(final String jsFunction) {
        if (webView != null && !isWebViewLoading) {
            // evaluateJavascript has to run on the main thread, so calls from other threads, such
            // as JavaScript bridge callbacks, are posted to the WebView's queue instead.
            final boolean evaluateOnUiThread = Thread.currentThread() == Looper.getMainLooper().getThread();

            if (evaluateOnUiThread) {
                webView.evaluateJavascript(jsFunction, null);
            } else {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(jsFunction, null);
                    }
                });
            }

        } else {
            // Also reached when webView is null, so scripts can build up before the view exists or
            // after it is destroyed.
            functionList.add(jsFunction);
        }
    }


    /**
     * Reads the stored state again each time it runs, so after a toggle the icon follows the
     * storage state rather than assuming the new value.
     */
    private void setReadLaterIcon() {
        if (viewModel.content != null) {
            boolean isContentRegisteredInStorage = BaseApplication.getApplication().getReadLaterHelper().contentAlreadyAddedInStorage(viewModel.content);
            executeJsFunction(getReadLaterToggleIconJs(isContentRegisteredInStorage));
        }
    }

    /**
     * The Taboola script reads the absolute top of the element with id taboola_ad_script every
     * 7000 ms, or -1 if it is missing, and reports it to taboolaHasBeenPlaced. Polling stops once
     * the value has come back unchanged more than five times in all; the counter is never reset.
     * The second script forwards window message events to DigitekaWebInterface.onMessageReceived.
     */
    public void executeWebInterfaceJavaScript() {
        // Call Taboola interface
        executeJsFunction("\n" +
                "                let lastTaboolaTopPosition = -1;\n" +
                "                let taboolaPositionFixedCount = 0;\n" +
                "                let taboolaInterval = setInterval(function() {\n" +
                "                    let taboolaTopPosition = document.getElementById('taboola_ad_script') != null ? (document.getElementById('taboola_ad_script').getBoundingClientRect()['top'] + window.scrollY) : -1;\n" +
                "                    window.TaboolaPositionWebInterface.taboolaHasBeenPlaced(taboolaTopPosition);\n" +
                "                    \n" +
                "                    if (taboolaTopPosition != lastTaboolaTopPosition) {\n" +
                "                        lastTaboolaTopPosition = taboolaTopPosition;\n" +
                "                    } else {\n" +
                "                        taboolaPositionFixedCount++;\n" +
                "                        \n" +
                "                        if (taboolaPositionFixedCount > 5) {\n" +
                "                            clearInterval(taboolaInterval);\n" +
                "                        }\n" +
                "                    }\n" +
                "                }, 7000);\n" +
                "            ");

        // Call digiteka interface
        executeJsFunction("window.addEventListener('message',function(e){window.DigitekaWebInterface.onMessageReceived(e.data)},false);");

        // Call GAM JS interface
        executeJsFunction(gamAdsJavaScriptInterface.getJavaScript());
    }

    private String getReadLaterToggleIconJs(boolean isContentRegistered) {
        return String.format(READ_LATER_TOGGLE_ICON_JS_BASE, isContentRegistered ? "1" : "0");
    }

    /**
     * Returns the width in density-independent pixels, using the WebView's measured width or,
     * before layout, the full screen width; 1080 px at density 2.625 gives 411.
     */
    public int getAvailableWidth() {
        float density = getResources().getDisplayMetrics().density;
        int width;

        if (webView != null && webView.getMeasuredWidth() != 0) {
            width = webView.getMeasuredWidth();
        } else {
            width = Resources.getSystem().getDisplayMetrics().widthPixels;
        }
        return (int) (width / density);
    }

    /**
     * Created once on first use and then reused, so every GamAdsHelper built by this fragment
     * shares one loader.
     */
    private DfpAdLoaderHelper getDfpAdLoaderHelper() {
        if (dfpAdLoaderHelper == null) {
            dfpAdLoaderHelper = new DfpAdLoaderHelper(getActivity());
        }
        return dfpAdLoaderHelper;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, after onCreateView, so code that runs during view creation must be ready
        // for a null viewModel.
        viewModel = createViewModel();

        if (getViewLifecycleOwner() != null) {
            viewModel.getViewCount().observe(getViewLifecycleOwner(), count -> {
                // The page's counter changes only when the count is above the app's minimum; with
                // a minimum of 100, a count of 100 is not shown and 101 is.
                if ((count != null) && (count > ApplicationData.getMinimumNumberOfViews())) {
                    // Update number of views
                    executeJsFunction("refreshViewCount('" + String.format(getString(R.string.content_label_number_of_views), count.toString()) + "')");
                }
            });

            // If webView data have changed, display all the new content
            viewModel.getHtmlLiveData().observe(getViewLifecycleOwner(), htmlContent -> {
                // A fragment that is neither visible nor preloaded keeps the HTML in LiveData;
                // preloadWebView reads it later through getValue.
                if (getUserVisibleHint() || isPreloaded) {
                    displayContent(htmlContent);
                }
            });

            viewModel.getZoom().observe(getViewLifecycleOwner(), zoom -> {
                if (zoom != null && getContext() != null) {
                    // The CSS class combines the device type (tablet or not) and the zoom level;
                    // GamAdsHelper is then told the layout changed, with false here and true from
                    // onConfigurationChanged.
                    executeJsFunction("setHtmlCssClass('" + TemplateUtils.getDeviceAndZoomLevel(getContext().getResources().getBoolean(R.bool.is_tablet), zoom) + "')");

                    if (gamAdsHelper != null) {
                        gamAdsHelper.configurationHasChanged(false);
                    }
                }
            });

            viewModel.shouldHideSubscriptionButton().observe(getViewLifecycleOwner(), shouldHide -> {
                if (shouldHide != null) {
                    // The subscribe button is shown only when the purchase feature is on and the
                    // emitted value is true; the same value, negated, is stored as the subscriber
                    // state.
                    boolean shouldDisplay = ApplicationData.isPurchaseFeatureActivated() && shouldHide;
                    detailActionBar.setSubscribeButtonVisibility(shouldDisplay);
                    userIsSubscriber = !shouldHide;
                    checkIfRecollectionMustBeDisplayed();
                } else {
                    detailActionBar.setSubscribeButtonVisibility(false);
                }
            });

            viewModel.adPurposesAuthorized().observe(getViewLifecycleOwner(), authorized -> {
                if (authorized != null) {
                    // Each consent or subscription update checks the banner again, so its
                    // visibility follows whichever value arrives last.
                    adPurposesAuthorized = authorized;
                    checkIfRecollectionMustBeDisplayed();
                }
            });

            viewModel.getSuggestedContent().observe(getViewLifecycleOwner(), suggestedContent -> {
                if (suggestedContent != null) {
                    suggestionBar.setSuggestedContent(suggestedContent);
                }
            });

            viewModel.isUserConnectedLiveData().observe(getViewLifecycleOwner(), isConnected -> {
                if (isConnected != null && recollectionView != null) {
                    recollectionView.handleUserStatus(isConnected);
                }
            });

            SessionData.hasUserReducedConsentForceRecollectionView().observe(getViewLifecycleOwner(), hasUserMinimisedView -> {
                if (hasUserMinimisedView != null && recollectionView != null) {
                    recollectionView.handleViewState(hasUserMinimisedView);
                }
            });
        }
        // Runs outside the lifecycle-owner check and assumes the action bar was found in
        // onCreateView.
        detailActionBar.setCommentButtonVisibility(viewModel.isCommentsActivatedOnContent());

        // Counts a view at creation only for a fragment that is visible now; fragments that become
        // visible later are counted in setUserVisibleHint.
        if (getUserVisibleHint()) {
            if (shouldIncrementViewCount()) {
                viewModel.incrementContentViewCount();
            }
        }
    }


    @Override
    public boolean shouldFragmentChangeStatusBarState() {
        // Returns false, so the base class leaves the status bar state alone; this layout sizes
        // its own status bar placeholder instead.
        return false;
    }

    /* ********************** GamAdsHelper.Listener section ********************** */

    @Override
    public void onAdInformationsReceived(@NonNull Map<String, String> adInformations) {
        // Add the ad informations not already known to the local list
        for (String key : adInformations.keySet()) {
            // Keys already stored keep their first value, so information sent again cannot
            // overwrite it.
            if (!gamAdInformations.containsKey(key)) {
                gamAdInformations.put(key, adInformations.get(key));
            }
        }
        // Ad information and the helper's ready signal can arrive in either order; both callbacks
        // call displayGamAds, and the one that comes last starts the load.
        displayGamAds();
    }

    @Override
    public void onGamAdsHelperReady() {
        displayGamAds();
    }

    // Loads GAM ads
    private void displayGamAds() {
        // GAM ads won't be loaded if not asked by the ViewModel
        if (viewModel != null && viewModel.shouldGamAdsBeDisplayed() && gamAdsHelper != null && gamAdsHelper.isReady()) {
            // Ads load only when the view model allows them, the helper is ready and at least one
            // piece of ad information has been collected.
            if (!gamAdInformations.isEmpty()) {
                gamAdsHelper.loadAds(gamAdInformations, viewModel.getContent(), getAvailableWidth());
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Does nothing until the suggestion bar has content and a listener is attached; the
        // current list of contents is passed on with the chosen suggestion.
        if (view.getId() == R.id.webview_suggestionbar && listener != null && suggestionBar != null && suggestionBar.getSuggestedContent() != null) {
            viewModel.tagSuggestionOpening(suggestionBar.getSuggestedContent());
            ((ContentDetailFragmentListener) listener).userHasClickedOnSuggestedContent(suggestionBar.getSuggestedContent(), getUserPath(), contentList);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (gamAdsHelper != null) {
            gamAdsHelper.configurationHasChanged(true);
        }
    }

    /**
     * Needs a listener, a link and view-model content. URIs with the "templatelink" scheme are
     * first offered to hasHandledLink and then dispatched by authority; any other URI goes to the
     * listener as a plain link with no title.
     */
    public void handleLink(String link) {
        // The fragment must be in a valid state
        if (listener != null && link != null && viewModel != null && viewModel.getContent() != null) {
            final Uri uri = Uri.parse(link);
            // Compares the scheme as is, so only the exact lower-case "templatelink" counts as an
            // internal link.
            if (!StringUtils.isEmpty(uri.getScheme()) && uri.getScheme().equals(INTERNAL_LINK_KEY)) {
                if (!hasHandledLink(uri)) {
                    switch (uri.getAuthority()) {
                        case KEYWORDS_LINK_KEY:
                            try {
                                // "/menuElec/0" opens the election portal, and "/menuElec/3" opens
                                // the election menu at list index 2. A parse error or an index out
                                // of range throws and is ignored by the catch.
                                if (uri.getPath().contains("menuElec/")) {
                                    int index = Integer.parseInt(uri.getPath().replace("/menuElec/", ""));
                                    if (index == 0) {
                                        ((ContentDetailFragmentListener) listener).userHasClickedOnGoToElectionPortal(null);
                                    } else {
                                        WebMenu electionMenu = null;
                                        if (viewModel.getElectionMenus() != null && viewModel.getElectionMenus().get(index - 1) != null) {
                                            electionMenu = viewModel.getElectionMenus().get(index - 1);
                                        }
                                        if (electionMenu != null) {
                                            ((ContentDetailFragmentListener) listener).userHasClickedOnLink(electionMenu.getUrl(), electionMenu.getTitle());
                                        }
                                    }

                                } else {
                                    // Any other keyword path such as "/2" is read as an index into
                                    // the keywords of the content field, not the view model's;
                                    // indices outside the list are ignored.
                                    int index = Integer.parseInt(uri.getPath().replace("/", ""));
                                    if (content != null && content.getKeywords() != null && index >= 0 && index < content.getKeywords().size()) {
                                        Keyword keyword = content.getKeywords().get(index);
                                        AnalyticsHelper.tagClickOnKeyword(keyword);
                                        MenuListContent contentMenu = new MenuListContent("", keyword.getName(), null, null, keyword.getRelativeUrl());
                                        ((ContentDetailFragmentListener) listener).userHasClickedOnKeyword(contentMenu);
                                    }
                                }
                            } catch (Exception ignored) {
                                // Malformed link: ignored
                            }
                            break;
                        case RELATED_CONTENT_LINK_KEY:
                            try {
                                // "/1" opens the second related item of the content field; indices
                                // out of range and unparsable paths do nothing.
                                int index = Integer.parseInt(uri.getPath().replace("/", ""));
                                if (content != null && content.getRelatedContents() != null && index >= 0 && index < content.getRelatedContents().size()) {
                                    ContentLight relatedContent = content.getRelatedContents().get(index);
                                    ((ContentDetailFragmentListener) listener).userHasClickedOnRelatedContent(relatedContent);
                                }
                            } catch (Exception ignored) {
                                // Malformed link: ignored
                            }
                            break;
                        case EXPAND_KEYWORD_KEY:
                            try {
                                AnalyticsHelper.tagClickOnUnfoldKeyword();
                            } catch (Exception ignored) {
                                // Tagging failure: ignored
                            }
                            break;
                        case COMMENTS_LINK_KEY:
                            userHasClickedOnCommentButton();
                            break;
                        case ZOOM_LINK_KEY:
                            userHasClickedOnZoom();
                            break;
                        case SHARE_LINK_KEY:
                            userHasClickedOnShareButton();
                            break;
                        case SUBSCRIBE_LINK_KEY:
                            userHasClickedOnSubscribeButton();
                            break;
                        case READ_LATER_LINK_KEY:
                            userHasClickedOnReadLaterButton();
                            break;
                        case RELATED_CONTENT_READ_LATER_LINK_KEY:
                            try {
                                // A path like "/4/x" splits into "", "4", "x", so it needs a
                                // segment after the index; index 4 picks the fifth related item.
                                // The view model then tags the item as added to the read-later
                                // list.
                                String[] splitPath = uri.getPath().split("/");
                                if (splitPath.length > 2) {
                                    int index = Integer.parseInt(splitPath[1]);
                                    ContentLight contentLight = content.getRelatedContents().get(index);
                                    ((ContentDetailFragmentListener) listener).userHasClickedOnReadLaterButton(contentLight);
                                    viewModel.tagRelatedContentAddedToReadLaterList(contentLight);
                                }
                            } catch (Exception ignored) {
                                // Malformed link: ignored
                            }
                            break;
                    }
                }
            } else {
                ((ContentDetailFragmentListener) listener).userHasClickedOnLink(uri.toString(), null);
            }
        }
    }

    // Determine if the fragment should handle the content link or not
    public abstract boolean hasHandledLink(Uri link);


    /**
     * Changes of 5 px or less are ignored, so small jitters do not toggle the bars. While the
     * banner is in use, the suggestion bar stays hidden and the banner follows the Taboola
     * position. Otherwise the bar can show only while scrolling up above the Taboola block.
     */
    public void handleScroll(int oldScroll, int scroll) {
        if (Math.abs(scroll - oldScroll) > 5) {
            if (displayRecollection && recollectionView != null) {
                if (suggestionBar != null) {
                    suggestionBar.handleVisibility(Boolean.FALSE);
                }
                recollectionView.handleVisibility(canDisplayBottomElement(scroll));
            } else if (suggestionBar != null) {
                if (scroll < oldScroll) {
                    if (canDisplayBottomElement(scroll)) {
                        suggestionBar.handleVisibility(Boolean.TRUE);
                        if (viewModel != null) {
                            // The suggestion is tagged as shown each time an upward scroll shows
                            // the bar, not only the first time.
                            viewModel.tagSuggestionShown(suggestionBar.getSuggestedContent());
                        }
                    }
                    else
                    {
                        suggestionBar.handleVisibility(Boolean.FALSE);
                    }
                } else {
                    suggestionBar.handleVisibility(Boolean.FALSE);
                }
            }
        }
    }

    /**
     * The bottom of the screen in content pixels is the scroll offset plus the screen height. With
     * scroll 1000, a height of 2000 and Taboola at 2800, the bottom is 3000, so the result is
     * false; a position of exactly 0 also gives false.
     */
    private boolean canDisplayBottomElement(int scroll) {
        int bottom = scroll + getResources().getDisplayMetrics().heightPixels;

        return taboolaTopPosition < 0 || (taboolaTopPosition > 0 && bottom < taboolaTopPosition);
    }

    private void checkIfRecollectionMustBeDisplayed() {
        if (recollectionView != null) {
            // The banner shows only when re-collection is activated, the user is not a subscriber
            // and ad purposes are not authorized.
            displayRecollection = viewModel.isRecollectionActivated && !userIsSubscriber && !adPurposesAuthorized;

            if (!displayRecollection) {
                recollectionView.handleVisibility(false);
            } else {
                recollectionView.handleVisibility(true);
                // A hidden fragment does not tag now; setUserVisibleHint tags it later if the
                // banner is on screen then.
                if (!recollectionDisplayTagged && getUserVisibleHint()) {
                    AnalyticsHelper.Content.tagRecollectionDisplay();
                    recollectionDisplayTagged = true;
                }
            }
        }
    }

    // Creates the view model providing the HTML content
    public abstract VM createViewModel();

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_web_content_layout;
    }

    @Override
    public void userHasClickedOnBackButton() {
        if (listener != null) {
            ((ContentDetailFragmentListener) listener).userHasClickedOnBackButton();
        }
    }

    @Override
    public void userHasClickedOnShareButton() {
        if (viewModel != null && viewModel.getContent() != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // The shared text is the title, a line break, then the URL, sent through the system
            // chooser.
            sendIntent.putExtra(Intent.EXTRA_TEXT, viewModel.getContent().getTitle() + "\n" + viewModel.getContent().getUrl());
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_label_title)));
        }
    }

    @Override
    public void userHasClickedOnCommentButton() {
        if (listener != null) {
            ((ContentDetailFragmentListener) listener).userHasClickedOnComments(viewModel.getContent());
        }
    }

    @Override
    public void userHasClickedOnSubscribeButton() {
        if (listener != null && viewModel.getContent() != null) {
            AnalyticsHelper.tagClickOnSubscriptionInBottomBar(viewModel.getContent().getUrl());
            ((ContentDetailFragmentListener) listener).userHasClickedOnSubscribeButton(viewModel.getContent().getUrl());
        }
    }

    @Override
    public void userHasClickedOnZoom() {
        if (listener != null) {
            ((ContentDetailFragmentListener) listener).userHasClickedOnDisplaySettingsButton();
        }
    }

    /**
     * The listener call runs first and setReadLaterIcon runs after it, so the icon shows the
     * storage state after the listener has acted.
     */
    public void userHasClickedOnReadLaterButton() {
        if (viewModel.getContent() != null) {
            ((ContentDetailFragmentListener) listener).userHasClickedOnReadLaterButton(viewModel.getContent());
            viewModel.tagContentAddedToReadLaterList(viewModel.getContent());
            setReadLaterIcon();
        }
    }

    @Override
    public void taboolaHasBeenPlaced(int topPosition) {
        // The page reports CSS pixels; multiplying by density gives physical pixels to compare
        // with scroll offsets, so 500 at density 3 gives 1500. Negative reports stay negative.
        taboolaTopPosition = (int) (topPosition * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible fetches the Taboola content, loads any HTML not yet shown, counts the
        // view if the subclass wants it, and tags a banner that is already on screen.
        if (isVisibleToUser) {
            // The fragment is now visible, fetching the Taboola content.
            if (taboolaWebUnit != null) {
                taboolaWebUnit.fetchContent();
            }

            preloadWebView();

            if (viewModel != null && shouldIncrementViewCount()) {
                viewModel.incrementContentViewCount();
            }

            if (recollectionView != null && recollectionView.getVisibility() == View.VISIBLE && !recollectionDisplayTagged) {
                AnalyticsHelper.Content.tagRecollectionDisplay();
                recollectionDisplayTagged = true;
            }
        }
    }

    public void preloadWebView() {
        // Only the first call with a view model loads the HTML; once isWebViewLoaded is set, later
        // calls do nothing. If the LiveData has no value yet, displayContent shows the error view.
        if (viewModel != null && !isWebViewLoaded) {
            displayContent(viewModel.getHtmlLiveData().getValue());
        }
    }

    public abstract boolean shouldIncrementViewCount();

    @Override
    public void userHasClickedOnConnexionButtonInConsent(boolean folded) {
        if (listener != null) {
            AnalyticsHelper.Content.tagRecollectionConnectionButton(folded);
            ((ContentDetailFragmentListener) listener).userHasClickedOnConnexion();
        }
    }

    @Override
    public void userHasClickedOnSubscribeButtonInConsent(boolean folded) {
        if (listener != null && viewModel.getContent() != null) {
            AnalyticsHelper.Content.tagRecollectionSubscribeButton(folded);
            ((ContentDetailFragmentListener) listener).userHasClickedOnSubscribeButton(viewModel.getContent().getUrl());
        }
    }

    @Override
    public void userHasClickedOnCMPButtonInConsent(boolean folded) {
        if (listener != null) {
            AnalyticsHelper.Content.tagRecollectionCMPButton(folded);
            ((ContentDetailFragmentListener) listener).userHasClickedOnCmpButton();
        }
    }

    @Override
    public void userHasClickedOnConsentFold(boolean folded) {
        AnalyticsHelper.Content.tagRecollectionFoldButton(folded);
        // Saves the fold state in the shared session LiveData, which the observer set up in
        // onActivityCreated passes back to recollectionView.
        SessionData.setHasUserReducedConsentForceRecollectionView(folded);
    }

    @Override
    public void playerHasPlayed() {
        if (viewModel != null && viewModel.content != null) {
            // Sends an empty string instead of the relative URL when the URL is missing or empty.
            AnalyticsHelper.tagUserHasLaunchedDigitekaPlayerInDetailContent(!StringUtils.isEmpty(viewModel.content.getRelativeUrl()) ? viewModel.content.getRelativeUrl() : "");
        }
    }
}
