/*
 * Shows an application version notice and lets the user go to the store to update. The serialized
 * state passed in the launch intent goes to the view model through its factory. Its message is
 * rendered as HTML in a WebView, where tapped links open outside the app. The cancel button
 * appears only when the state is not OUTDATED. Validating opens the store page, at the state's URL
 * when one is given, and closes the activity.
 */
package com.e_i.presse.view.checkversion;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.ApplicationVersionState;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.view.ActivityBase;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.utils.NavigationUtils;

public class CheckVersionActivity extends ActivityBase implements View.OnClickListener {

    private CustomTextView validateButton;
    private CustomTextView cancelButton;
    private CheckVersionActivityViewModel viewModel;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives null here, and the view model would then throw on the first
        // getMessage call below.
        ApplicationVersionState state = (ApplicationVersionState) getIntent().getSerializableExtra("state");

        CheckVersionActivityViewModel.Factory factory = new CheckVersionActivityViewModel.Factory(state);
        viewModel = new ViewModelProvider(this, factory).get(CheckVersionActivityViewModel.class);

        WebView webview = findViewById(R.id.message_webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                NavigationUtils.openUrl(CheckVersionActivity.this, url);
                // Returning true stops the WebView from loading the link itself, so every link
                // leaves through NavigationUtils.
                return true;
            }
        });
        // The HTML is base64-encoded so that characters such as '#' or '%' are not read as URL
        // syntax by loadData. getBytes uses the platform default charset.
        webview.loadData(Base64.encodeToString(viewModel.getMessage().getBytes(), Base64.NO_PADDING), "text/html", "base64");

        cancelButton = findViewById(R.id.cancel_button);
        // For OUTDATED the cancel button is hidden and has no listener, which leaves validation as
        // the only button on screen.
        if (viewModel.getState() != ApplicationVersionState.State.OUTDATED) {
            cancelButton.setOnClickListener(this);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        validateButton = findViewById(R.id.validate_button);
        validateButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        cancelButton = null;
        validateButton = null;
        super.onDestroy();
    }

    @Override
    public int getActivityLayout() {
        return R.layout.activity_check_version_layout;
    }

    @Override
    public void handleDeepLink(Uri deepLink) {
    }

    @Override
    public void setStatusBarBackgroundColor(boolean shouldStatusBarBeColorized) {
    }

    @Override
    public void userHasClickedOnBackButton() {
        finish();
    }

    @Override
    public void onClick(View view) {
        // The buttons are told apart by view id, so their ids must differ.
        if (view.getId() == cancelButton.getId()) {
            onBackPressed();
        } else if (view.getId() == validateButton.getId()) {
            // An empty or missing URL falls back to the default store page for this application.
            if (StringUtils.isEmpty(viewModel.getUrl()))
                NavigationUtils.openApplicationPlayStorePage(this);
            else
                NavigationUtils.openApplicationPlayStorePage(this, viewModel.getUrl());
            // The activity closes once the store page has been launched.
            finish();
        }
    }
}
