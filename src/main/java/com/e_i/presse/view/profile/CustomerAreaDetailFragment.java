/*
 * Shows a customer area page in a WebView, with a toolbar labelled by the menu title. onCreateView
 * binds the views, enables JavaScript and installs a chrome client for file uploads.
 * onActivityCreated builds the view model from the menu field, loads its URL and installs a
 * WebViewClient. Consent JavaScript from the view model runs once a page has finished loading;
 * scripts that arrive earlier are held in consentJs and run by onPageFinished. Links followed from
 * any page other than the start page are either rewritten to the app path or handed to an external
 * app.
 */
package com.e_i.presse.view.profile;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.menu.WebMenu;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.common.CustomToolbar;
import com.e_i.presse.view.common.LoadingView;

public class CustomerAreaDetailFragment extends FragmentBase implements CustomToolbar.Listener {

    /**
     * Used for rewriting: ".../espace-client/x" is loaded as ".../espace-client-app/x", and
     * String.replace swaps every occurrence.
     */
    private static final String CUSTOMER_AREA_PATH = "/espace-client/";
    private static final String CUSTOMER_AREA_PATH_APP = "/espace-client-app/";

    /**
     * Request code that ties the file picker result in onActivityResult back to onShowFileChooser.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;

    private LoadingView loadingView;
    private CustomToolbar toolbar;

    private WebView webView;

    /**
     * Single slot, so only the latest pending script is kept and an earlier one is overwritten.
     */
    private final String[] consentJs = new String[1];
    /**
     * Starts true, so scripts that arrive before the first page finishes are held rather than run.
     */
    private boolean isWebViewLoading = true;

    // callback receiving the files picked through the web page's file chooser
    private ValueCallback<Uri[]> uploadMessage;

    /**
     * Must be set before onActivityCreated, because it is handed to the view model factory there.
     */
    public WebMenu menu;

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_customer_area_detail_layout;
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }

    /**
     * Runs the script at once when a page is ready, otherwise stores it for onPageFinished.
     * evaluateJavascript is called on the main thread; callers on other threads post to the
     * WebView.
     */
    private void executeJsFunction(final String js) {
        if (webView != null && !isWebViewLoading) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                webView.evaluateJavascript(js, null);
            } else {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(js, null);
                    }
                });
            }
        } else {
            // kept until the page has finished loading
            consentJs[0] = js;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CustomerAreaDetailFragmentViewModel.Factory factory = new CustomerAreaDetailFragmentViewModel.Factory(menu);
        final CustomerAreaDetailFragmentViewModel viewModel = new ViewModelProvider(this, factory).get(CustomerAreaDetailFragmentViewModel.class);

        // Null or empty values are ignored.
        viewModel.getConsentJavaScriptLiveData().observe(getViewLifecycleOwner(), consentJavaScript -> {
            if (!StringUtils.isEmpty(consentJavaScript)) {
                executeJsFunction(consentJavaScript);
            }
        });

        // With no menu the toolbar label is empty.
        toolbar.setLabelText((viewModel.getMenu() != null) ? viewModel.getMenu().getTitle() : "");
        webView.loadUrl(viewModel.getUrl());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Clears the loading flag before flushing the held script, so executeJsFunction
                // runs it instead of storing it again; the slot is then cleared so it runs only
                // once.
                super.onPageFinished(view, url);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                isWebViewLoading = false;
                if (!StringUtils.isEmpty(consentJs[0])) {
                    synchronized (consentJs) {
                        executeJsFunction(consentJs[0]);
                        consentJs[0] = null;
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new navigation makes scripts wait again until that page finishes.
                isWebViewLoading = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigation from the start page proceeds normally in the WebView. From any other
                // page, customer area links load their app variant with the spinner shown, and
                // every other link opens through ACTION_VIEW. Returning true stops the WebView
                // from loading the original URL itself.
                if (!view.getUrl().equals(viewModel.getUrl())) {
                    if (url.contains(CUSTOMER_AREA_PATH)) {
                        view.loadUrl(url.replace(CUSTOMER_AREA_PATH, CUSTOMER_AREA_PATH_APP));
                        if (loadingView != null) {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            view.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // no installed app handles this link
                        }
                    }

                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for other request codes are ignored. parseResult turns the picker result into
        // URIs, which may be null, and the callback is cleared so it is answered only once.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (uploadMessage == null) {
                return;
            }
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            uploadMessage = null;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            loadingView = view.findViewById(R.id.loading_view);
            webView = view.findViewById(R.id.customer_area_webview);

            // evaluateJavascript needs JavaScript enabled to run the consent scripts.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(
                        WebView webView, ValueCallback<Uri[]> filePathCallback,
                        FileChooserParams fileChooserParams) {
                    // A callback that is still pending is answered with null before it is
                    // replaced, so the WebView is never left waiting.
                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    }

                    uploadMessage = filePathCallback;

                    Intent intent = fileChooserParams.createIntent();
                    try {
                        // Started from the fragment, so the result returns to this fragment's
                        // onActivityResult.
                        startActivityForResult(intent, FILECHOOSER_RESULTCODE);
                    } catch (ActivityNotFoundException e) {
                        // Returning false tells the WebView no chooser was shown, and the callback
                        // is dropped.
                        uploadMessage = null;
                        return false;
                    }
                    return true;
                }
            });

            toolbar = view.findViewById(R.id.toolbar);
            toolbar.setListener(this);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        toolbar.setListener(null);
        if (webView != null) {
            // Swaps in a blank page before the WebView reference is released.
            webView.loadUrl("about:blank");
            webView = null;
        }
        loadingView = null;
        toolbar = null;
        super.onDestroyView();
    }

    @Override
    public void userHasClickedOnBackButton() {
        if(listener != null) listener.userHasClickedOnBackButton();
    }

    @Override
    public void userHasClickedOnRightButton() {

    }

    @Override
    public void userHasClickedOnToolbar() {
        if (webView != null) {
            // Animates scrollY from its current value to 0 over 500 ms.
            ObjectAnimator anim = ObjectAnimator.ofInt(webView, "scrollY",  webView.getScrollY(), 0);
            anim.setDuration(500).start();
        }
    }
}
