/*
 * Shows the website's terms-of-use page in a WebView under a custom toolbar, with an optional
 * validate action. The owner must call activateValidationMode before the view is created to get
 * the validation title and controls, and setListener to receive userHasValidatedCgu. While a page
 * loads, WebViewClient callbacks hide the WebView and show a loading view, then swap them back
 * when it finishes. Back presses and validation are both forwarded to the base class's listener
 * field. onDestroyView detaches listeners and drops every view reference and the custom listener.
 */
package com.e_i.presse.view.connection;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.R;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.common.CustomToolbar;
import com.e_i.presse.view.common.LoadingView;

public class CguFragment extends FragmentBase implements CustomToolbar.Listener {

    private static final String CGU_RELATIVE_URL = "/espace-client-app/cgu";

    // VIEWS
    CustomToolbar toolbar;
    private WebView cguWebView;
    private TextView validateTextView;
    private Group validationGroup;
    LoadingView loadingView;

    /**
     * Read only inside onCreateView, so a call to activateValidationMode after the view exists
     * leaves the current title and controls unchanged.
     */
    private Boolean isValidationMode = false;
    private CguFragmentListener customListener;

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The base class may return null, in which case nothing is wired and null is returned as
        // is.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if(v != null) {
            this.toolbar = v.findViewById(R.id.cgu_toolbar);
            this.toolbar.setListener(this);
            if(isValidationMode)
                this.toolbar.setLabelText(R.string.account_validate_cgu);
            else
                this.toolbar.setLabelText(R.string.account_action_cgu);
            this.cguWebView = v.findViewById(R.id.cgu_web_view);
            cguWebView.getSettings().setJavaScriptEnabled(true);
            cguWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // loadingView is looked up only after loadUrl is issued, and both fields are
                    // nulled in onDestroyView, so a callback that finds either one null leaves
                    // visibility untouched.
                    if(cguWebView != null && loadingView != null) {
                        cguWebView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if(cguWebView != null && loadingView != null) {
                        cguWebView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                    }
                }
            });

            cguWebView.loadUrl(getCguUrl());
            this.validateTextView = v.findViewById(R.id.cgu_action_validate);
            // Does nothing unless both the base listener and the custom listener are set. The
            // screen is first closed through the back-button path, and only then is validation
            // reported.
            validateTextView.setOnClickListener(view -> {
                if (customListener != null && listener != null) {
                    listener.userHasClickedOnBackButton();
                    customListener.userHasValidatedCgu();
                }
            });
            this.validationGroup = v.findViewById(R.id.cgu_validation_group);
            // Outside validation mode the whole validate group stays hidden, so the click handler
            // cannot be reached.
            if(!isValidationMode)
                validationGroup.setVisibility(View.GONE);
            loadingView = v.findViewById(R.id.cgu_loading_view);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are detached before the references are cleared, so the toolbar and text view
        // keep no callback into this fragment.
        this.toolbar.setListener(null);
        this.validateTextView.setOnClickListener(null);
        this.toolbar = null;
        this.cguWebView = null;
        this.validateTextView = null;
        this.validationGroup = null;
        this.loadingView = null;
        // The custom listener is cleared as well, so setListener must be called again before a
        // recreated view can report validation.
        this.customListener = null;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_cgu_layout;
    }

    @Override
    public void userHasClickedOnRightButton() {
        // Nothing to do here
    }

    @Override
    public void userHasClickedOnToolbar() {
        // Nothing to do here
    }

    @Override
    public void userHasClickedOnBackButton() {
        if (listener != null) {
            listener.userHasClickedOnBackButton();
        }
    }

    private String getCguUrl() {
        // The relative path is appended as is, so a base of X gives X/espace-client-app/cgu.
        return ApplicationData.getWebsiteBaseUrl() + CGU_RELATIVE_URL;
    }

    public void setListener(CguFragmentListener listener) {
        this.customListener = listener;
    }

    public void activateValidationMode() {
        isValidationMode = true;
    }

    public interface CguFragmentListener {
        void userHasValidatedCgu();
    }
}
