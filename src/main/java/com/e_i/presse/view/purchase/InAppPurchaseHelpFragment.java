/*
 * Shows a help page in a WebView, loaded from the website base URL plus a fixed path, under a
 * toolbar whose back button is forwarded to the host listener. Telephone links tapped in the page
 * open the dialer instead of loading in the WebView. While the fragment exists, the activity
 * window resizes when the keyboard appears. The previous mode is saved in onCreate and put back in
 * onDestroy, so that pair follows the fragment's life rather than its view's.
 */
package com.e_i.presse.view.purchase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.R;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.common.CustomToolbar;

public class InAppPurchaseHelpFragment extends FragmentBase implements CustomToolbar.Listener {
    private static final String url = "/app/abonnes-essentiel-android";
    private static final String TEL_LINK = "tel";
    private CustomToolbar toolbar;
    private WebView webView;
    /**
     * Stays null until onCreate reads the window's mode, and onDestroy restores only when it holds
     * a value, so a fragment created without an activity window leaves the window untouched.
     */
    private Integer softInputMode = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null && getActivity().getWindow() != null) {
            // Keep previous soft input mode in memory
            softInputMode = getActivity().getWindow().getAttributes().softInputMode;

            // Resize the window when the keyboard is shown
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // By default
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // If super called correctly
        if (view != null) {

            /*Keep references on our webview */
            webView = view.findViewById(R.id.help_webview);
            // The remote help page runs with JavaScript on; the annotation on this method silences
            // the lint warning for that setting.
            webView.getSettings().setJavaScriptEnabled(true);

            // Keep references on our toolbar
            toolbar = view.findViewById(R.id.custom_toolbar);
            toolbar.setListener(this);
            toolbar.setLabelText(getString(R.string.essential_label_title));

            //Get the webview assistance's url to load on webview
            String urnForWebView = ApplicationData.getWebsiteBaseUrl() + url;
            // The constant path begins with a slash, so it is simply appended to whatever base URL
            // ApplicationData returns.
            webView.loadUrl(urnForWebView);

            //Webview client : if user has clicked on a phone number, redirect him to the phone call dialing
            WebViewClient webViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    // Any scheme starting with tel is routed to the dialer and true stops the
                    // WebView from loading it, while false lets every other link load inside the
                    // WebView; ACTION_DIAL only prefills the number and leaves the call to the
                    // user.
                    if (scheme.startsWith(TEL_LINK)) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);
                        return true;
                    }
                    return false;
                }

            };
            webView.setWebViewClient(webViewClient);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Runs only when a mode was saved, so it undoes exactly the change made in onCreate and
        // nothing else.
        if (getActivity() != null && getActivity().getWindow() != null && softInputMode != null) {
            getActivity().getWindow().setSoftInputMode(softInputMode);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unset all listeners
        toolbar.setListener(null);

        // Nullify all references
        toolbar = null;
        webView = null;

        super.onDestroyView();
    }

    @Override
    public void userHasClickedOnBackButton() {
        // Back taps are ignored while no host listener is attached.
        if (listener != null) {
            listener.userHasClickedOnBackButton();
        }
    }

    /**
     * Toolbar taps and the right button have no action on this screen; the empty bodies only
     * satisfy the toolbar listener interface.
     */
    @Override
    public void userHasClickedOnToolbar() {
    }

    @Override
    public void userHasClickedOnRightButton() {
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_in_app_purchase_help_layout;
    }
}
