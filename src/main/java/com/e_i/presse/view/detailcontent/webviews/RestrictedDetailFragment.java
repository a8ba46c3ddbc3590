/*
 * Shows restricted content in the web detail screen and tracks when its paywall is displayed. The
 * page reports the paywall's top position through a JavaScript interface, and scroll events keep
 * the offset of the screen's bottom edge; once that edge passes the paywall,
 * tagStaticPaywallIfNecessary sends one display event. The view model's canTagPaywall flag lets
 * that event fire only once until hitPageViewEvent re-arms it, and the paywall-module callbacks
 * share the same flag for their own display event. Links with known authorities are routed to the
 * listener for subscribe, connection and offer-change actions, and the user's login state is
 * pushed into the page.
 */
package com.e_i.presse.view.detailcontent.webviews;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.poool.PooolWebInterface;
import com.e_i.presse.view.detailcontent.ContentDetailFragmentListener;
import com.e_i.presse.view.detailcontent.webviews.webinterfaces.PaywallPositionWebInterface;

public class RestrictedDetailFragment extends WebContentDetailFragment<RestrictedDetailFragment.Listener, RestrictedDetailFragmentViewModel> implements PaywallPositionWebInterface.Listener, PooolWebInterface.PooolModuleListener {

    private static final String SUBSCRIBE_LINK_KEY = "subscribe";
    private static final String MORE_INFO_LINK_KEY = "subscribe-more";
    private static final String CONNECTION_LINK_KEY = "connection";
    private static final String ESSENTIAL_LINK_KEY = "essential";
    private static final String ESSENTIAL_MORE_INFO_LINK_KEY = "essential-more";
    //Paywall variables
    int paywallTopPosition = -2;
    /**
     * Scroll offset of the screen's bottom edge, in pixels. It stays 0 until the first scroll,
     * which keeps the tag from firing before then.
     */
    private int screenBottomScrollY = 0;

    //Tag Paywall
    private void tagStaticPaywallIfNecessary() {
        // Fires only when a positive paywall position is known, the screen bottom lies below it
        // and the flag allows it; the flag is cleared first so later scrolls do nothing. Example:
        // with the paywall at 1800 px, scrollY 900 and a 1000 px screen, 1900 > 1800 and the tag
        // is sent.
        if (paywallTopPosition > 0 && screenBottomScrollY > paywallTopPosition && viewModel.canTagPaywall) {
            viewModel.canTagPaywall = false;
            AnalyticsHelper.Content.tagPaywallDisplay();
        }
    }

    @Override
    public void paywallPosition(final int paywallPosition) {
        // The page reports CSS pixels, and multiplying by density converts them to physical pixels
        // so they match the scroll offsets. For example, 600 at density 2.75 becomes 1650, while
        // -1 becomes -2 and stays below the > 0 check.
        this.paywallTopPosition = (int)(paywallPosition * getResources().getDisplayMetrics().density);
    }

    @Override
    public void executeWebInterfaceJavaScript() {
        super.executeWebInterfaceJavaScript();
        // The injected script polls the first element with class paywall-4-wrapper every second
        // and sends its document-relative top, or -1, to paywallPosition. It stops after more than
        // three ticks with an unchanged position, counted in total because the counter is never
        // reset, so the final report has some time to settle as the layout moves.
        executeJsFunction(
            "\n" +
            "                let lastPaywallTopPosition = -1;\n" +
            "                let paywallPositionFixedCount = 0;\n" +
            "                let paywallInterval = setInterval(function() {\n" +
            "                    let paywallTopPosition = document.getElementsByClassName('paywall-4-wrapper') != null && document.getElementsByClassName('paywall-4-wrapper').length > 0\n" +
            "                        ? (document.getElementsByClassName('paywall-4-wrapper')[0].getBoundingClientRect()['top'] + window.scrollY) \n" +
            "                        : -1;\n" +
            "                    window.PaywallPositionWebInterface.paywallPosition(paywallTopPosition);\n" +
            "                    \n" +
            "                    if (paywallTopPosition != lastPaywallTopPosition) {\n" +
            "                        lastPaywallTopPosition = paywallTopPosition;\n" +
            "                    } else {\n" +
            "                        paywallPositionFixedCount++;\n" +
            "                        \n" +
            "                        if (paywallPositionFixedCount > 3) {\n" +
            "                            clearInterval(paywallInterval);\n" +
            "                        }\n" +
            "                    }\n" +
            "                }, 1000);\n" +
            "            ");
    }

    @Override
    public void handleScroll(int oldScrollY, int scrollY) {
        super.handleScroll(oldScrollY, scrollY);
        // Stored as the bottom edge so the check compares the lowest visible point with the
        // paywall top; heightPixels is the display height, not the WebView's.
        screenBottomScrollY = scrollY + getResources().getDisplayMetrics().heightPixels;
        tagStaticPaywallIfNecessary();
    }

    @Override
    public RestrictedDetailFragmentViewModel createViewModel() {
        RestrictedDetailFragmentViewModel.Factory factory = new RestrictedDetailFragmentViewModel.Factory(BaseApplication.getApplication(), content, contentList, getAvailableWidth(), getUserPath(), deviceIsTablet());
        return new ViewModelProvider(this, factory).get(RestrictedDetailFragmentViewModel.class);
    }

    @Override
    public boolean hasHandledLink(final Uri uri) {
        if (uri != null && !StringUtils.isEmpty(uri.getAuthority()) && listener != null) {
            String authority = uri.getAuthority();
            // Authorities must match exactly, unlike the substring check in the article screen;
            // any authority not listed falls through and returns false.
            switch (authority) {
                case ESSENTIAL_LINK_KEY:
                    AnalyticsHelper.tagClickOnChangeOfferInPaywall();
                    listener.userHasClickedOnChangeOffer();
                    return true;

                case CONNECTION_LINK_KEY:
                    // Connection and subscribe analytics are skipped when the view model marks a
                    // module-driven paywall, because the module callbacks below tag those clicks
                    // themselves.
                    if (!viewModel.isPooolPaywall) {
                        AnalyticsHelper.tagClickOnConnectionInPaywall();
                    }
                    listener.userHasClickedOnConnectionButton();
                    return true;

                case MORE_INFO_LINK_KEY:
                case SUBSCRIBE_LINK_KEY:
                    if (!viewModel.isPooolPaywall) {
                        AnalyticsHelper.tagClickOnMoreInfoInPaywall();
                    }
                    // A subscribe link still counts as handled when no content is loaded; it is
                    // consumed without notifying the listener.
                    if (viewModel.getContent() != null) {
                        listener.userHasClickedOnSubscribeButton(viewModel.getContent().getUrl());
                    }
                    return true;

                case ESSENTIAL_MORE_INFO_LINK_KEY:
                    AnalyticsHelper.tagClickOnMoreInfoForEssentialInPaywall();
                    listener.userHasClickedOnChangeOffer();
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean shouldIncrementViewCount() {
        // Restricted views are kept out of the view count, whereas the article screen returns
        // true.
        return false;
    }

    /**
     * Re-arms the display tag for a new page view; nothing happens if the view model does not
     * exist yet.
     */
    public void hitPageViewEvent() {
        if (viewModel != null) {
            viewModel.canTagPaywall = true;
        }
    }

    @Override
    public void onCustomButtonClick(@NonNull final String scenario, @NonNull final String widget, @NonNull final String button) {
        AnalyticsHelper.Content.tagPooolPaywallClick(scenario, widget, button);
    }

    @Override
    public void onDiscoveryLinkClick(@NonNull final String scenario, @NonNull final String widget, @NonNull final String button) {
        AnalyticsHelper.Content.tagPooolPaywallClick(scenario, widget, button);
    }

    @Override
    public void onLoginClick(@NonNull final String scenario, @NonNull final String widget, @NonNull final String button) {
        AnalyticsHelper.Content.tagPooolPaywallClick(scenario, widget, button);
    }

    @Override
    public void onPaywallSeen(@NonNull final String scenario, @NonNull final String widget) {
        // Shares canTagPaywall with the static tag, so at most one display event, from either the
        // static paywall or the module, is sent per arming.
        if (viewModel.canTagPaywall) {
            viewModel.canTagPaywall = false;
            AnalyticsHelper.Content.tagPooolPaywallDisplay(scenario, widget);
        }
    }
    @Override
    public void onSubscribeClick(@NonNull final String scenario, @NonNull final String widget, @NonNull final String button) {
        AnalyticsHelper.Content.tagPooolPaywallClick(scenario, widget, button);
    }

    public interface Listener extends ContentDetailFragmentListener {
        void userHasClickedOnConnectionButton();
        void userHasClickedOnChangeOffer();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // On becoming visible, this notifies the page script and retries the tag, so a paywall
        // that is already in view is tagged without waiting for a scroll.
        if (isVisibleToUser) {
            executeJsFunction("pooolAppViewDidAppear();");
            tagStaticPaywallIfNecessary();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getViewLifecycleOwner() != null) {
            // The login state is inverted and quoted, so the page receives "true" when the user is
            // not connected; null values are skipped. Observing through the view lifecycle owner
            // ends the subscription together with the view.
            viewModel.isUserConnectedLiveData().observe(getViewLifecycleOwner(), isConnected -> {
                if (isConnected != null) {
                    executeJsFunction("changedBtConnect(\"" + !isConnected + "\")");
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (webView != null) {
            // The registered name must match window.PaywallPositionWebInterface in the injected
            // polling script, or its position reports never reach paywallPosition.
            webView.addJavascriptInterface(new PaywallPositionWebInterface(this), "PaywallPositionWebInterface");
            webView.addJavascriptInterface(new PooolWebInterface(this), PooolWebInterface.Companion.getTAG());
        }
        return view;
    }
}
