/*
 * Shows an election results web page in a WebView under a toolbar and turns links tapped in that
 * page into app navigation through a Listener. onCreateView sets up the toolbar, the WebView and
 * its client. onActivityCreated then builds the view model from the public url field, loads that
 * URL and observes two streams: deep-link results and the election configuration. Links off the
 * website go straight to the listener as external content. Links on it go through handleLink: a
 * "settings" authority opens election settings, and anything else goes to the view model, whose
 * answer comes back through the observer and is dispatched by type.
 */
package com.e_i.presse.view.election;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.ElectionConfiguration;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.entity.Entity;
import com.e_i.presse.businessmodel.menu.MenuListByBlock;
import com.e_i.presse.businessmodel.menu.MenuListContent;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.helpers.DeepLinkResult;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.common.CustomToolbar;
import com.e_i.presse.view.common.LoadingView;
import com.e_i.presse.view.utils.NavigationUtils;

public class ElectionResultFragment extends FragmentBase<ElectionResultFragment.Listener> implements CustomToolbar.Listener {

    /**
     * Callbacks the host implements to carry out navigation; this fragment checks listener for
     * null before each call.
     */
    public interface Listener extends com.e_i.presse.view.FragmentBaseListener {
        void userHasClickedOnInternalContent(ContentLight content);

        void userHasClickedOnInternalContentList(MenuListContent content);

        void userHasClickedOnExternalContent(String link);

        void userHasClickedOnInternalEntity(Entity content);

        void userHasClickedOnKioskLink();

        void userHasClickedOnElectionSettings();
        void userHasClickedOnGoToElectionPortal(MenuListByBlock content);
    }
    /**
     * Authority that marks a link as the election settings link, handled locally instead of being
     * analysed by the view model.
     */
    private static final String ELECTION_SETTINGS_LINK_KEY = "settings";

    private CustomToolbar toolbar;
    private ElectionResultFragmentViewModel viewModel;
    /**
     * Starting page, read by the view-model factory in onActivityCreated, so it must be assigned
     * before that callback runs.
     */
    public String url;
    private LoadingView loadingView;
    private WebView webView;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_election_result_layout;
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            toolbar = view.findViewById(R.id.custom_toolbar);
            toolbar.setToolbarTextColor(getResources().getColor(R.color.invariant_white));
            toolbar.setLabelText(getString(R.string.election_label_title));
            toolbar.setListener(this);

            loadingView = view.findViewById(R.id.loading_view);

            webView = view.findViewById(R.id.webview);
            // JavaScript is needed both for the results page and for the consent script run in
            // onPageFinished; the wide viewport and overview mode make the page fit the screen
            // width.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Hides the spinner after every finished page, including pages loaded later
                    // for ELECTION results.
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }

                    // After each page load, runs the consent script from the user's authorisation
                    // when one exists and is non-empty; its returned value is ignored by the empty
                    // callback.
                    if (view != null && SessionData.getUserAuthorisation() != null && ! StringUtils.isEmpty(SessionData.getUserAuthorisation().getJavascriptConsent())) {
                        view.evaluateJavascript(SessionData.getUserAuthorisation().getJavascriptConsent(), new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
                    }
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true cancels every navigation inside the WebView, so it never
                    // follows a link itself: off-site URLs go to the listener as external content
                    // and on-site ones to handleLink.
                    if (!NavigationUtils.isUrlOfWebsite(url)) {
                        if (listener != null) {
                            listener.userHasClickedOnExternalContent(url);
                        }
                    } else {
                        handleLink(url);
                    }
                    return true;
                }
            });

            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Scrolling the page (ACTION_MOVE) hides the keyboard; returning false lets
                    // the WebView still handle the touch.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        ViewUtils.INSTANCE.hideKeyboard(v.getContext(), webView);
                    }
                    return false;
                }
            });
        }
        return view;
    }

    /**
     * Routes an on-site link: it does nothing when there is no listener or the string is empty,
     * opens election settings for the "settings" authority, and otherwise asks the view model to
     * analyse the URL. The answer arrives later through the getUrlResult observer. This needs
     * viewModel, which exists only after onActivityCreated.
     */
    public void handleLink(String it) {
        if (listener == null || StringUtils.isEmpty(it)) {
            return;
        }

        Uri link = Uri.parse(it);
        String authority = link.getAuthority();
        if (authority.equals(ELECTION_SETTINGS_LINK_KEY)) {
            try {
                if (listener != null) {
                    listener.userHasClickedOnElectionSettings();
                }
            } catch (Exception t) {
            }
        } else {
            viewModel.checkUrl(it);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the toolbar callback and drops view references so the fragment does not keep
        // the destroyed view hierarchy.
        toolbar.setListener(null);
        toolbar = null;
        webView = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ViewModelProvider returns an existing instance for this fragment if there is one, so the
        // factory and its url are used only when the view model is first created.
        ElectionResultFragmentViewModel.Factory factory = new ElectionResultFragmentViewModel.Factory(BaseApplication.getApplication(), url);
        viewModel = new ViewModelProvider(this, factory).get(ElectionResultFragmentViewModel.class);
        // Loads the URL the view model was created with, not the current value of the url field.
        webView.loadUrl(viewModel.getUrl());
        if (getViewLifecycleOwner() != null) {
            // Observing with the view lifecycle owner removes this observer when the view is
            // destroyed.
            viewModel.getUrlResult().observe(getViewLifecycleOwner(), new Observer<Event<DeepLinkResult>>() {
                @Override
                public void onChanged(@Nullable Event<DeepLinkResult> event) {
                    if (event != null) {
                        // A null content from the Event skips dispatch entirely.
                        DeepLinkResult deepLinkResult = event.getContentIfNotHandled();
                        if (deepLinkResult != null) {
                            // The spinner is hidden for every result; the ELECTION branch shows it
                            // again.
                            loadingView.setVisibility(View.GONE);
                            Object content = deepLinkResult.getContent();
                            // Each type comes with its own content class, and the casts below
                            // depend on it: CONTENT carries a ContentLight, LIST a
                            // MenuListContent, EXTERNAL a String, ENTITY an Entity, ELECTION a URL
                            // String and ELECTION_PORTAL a MenuListByBlock.
                            switch (deepLinkResult.getType()) {
                                case CONTENT:
                                    userHasClickedOnInternalContent((ContentLight)content);
                                    break;
                                case LIST:
                                    userHasClickedOnInternalContentList((MenuListContent)content);
                                    break;
                                case EXTERNAL:
                                    userHasClickedOnExternalContent((String)content);
                                    break;
                                case KIOSK:
                                    if (listener != null) {
                                        listener.userHasClickedOnKioskLink();
                                    }
                                    break;
                                case ENTITY:
                                    userHasClickedOnInternalEntity((Entity)content);
                                    break;
                                // Election links stay in this screen: the spinner is shown and the
                                // WebView loads the returned URL, and onPageFinished hides the
                                // spinner again.
                                case ELECTION:
                                    if (loadingView != null && webView != null) {
                                        loadingView.setVisibility(View.VISIBLE);
                                        webView.loadUrl((String)content);
                                    }
                                    break;
                                case ELECTION_PORTAL:
                                    userHasClickedOnGoToElectionPortal((MenuListByBlock)content);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            });

            // Replaces the default election title with the configuration's name once the
            // configuration arrives.
            viewModel.getElectionConfiguration().observe(getViewLifecycleOwner(), new Observer<ElectionConfiguration>() {
                @Override
                public void onChanged(@Nullable ElectionConfiguration electionConfiguration) {
                    if (electionConfiguration != null) {
                        toolbar.setLabelText(electionConfiguration.getName());
                    }
                }
            });
        }
    }

    @Override
    public void userHasClickedOnBackButton() {
        if (listener != null) {
            listener.userHasClickedOnBackButton();
        }
    }

    /**
     * The right button and taps on the toolbar have no action on this screen.
     */
    @Override
    public void userHasClickedOnRightButton() {

    }

    @Override
    public void userHasClickedOnToolbar() {

    }

    /**
     * Private forwarders used by the result observer; each does nothing while no listener is
     * attached.
     */
    private void userHasClickedOnInternalContent(ContentLight content) {
        if (listener != null) {
            listener.userHasClickedOnInternalContent(content);
        }
    }

    private void userHasClickedOnInternalContentList(MenuListContent content) {
        if (listener != null) {
            listener.userHasClickedOnInternalContentList(content);
        }
    }

    private void userHasClickedOnExternalContent(String content) {
        if (listener != null) {
            listener.userHasClickedOnExternalContent(content);
        }
    }

    private void userHasClickedOnInternalEntity(Entity content) {
        if (listener != null) {
            listener.userHasClickedOnInternalEntity(content);
        }
    }

    private void userHasClickedOnGoToElectionPortal(MenuListByBlock content) {
        if (listener != null) {
            listener.userHasClickedOnGoToElectionPortal(content);
        }
    }

    /**
     * The results page is shown without the bottom navigation bar.
     */
    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }
}
