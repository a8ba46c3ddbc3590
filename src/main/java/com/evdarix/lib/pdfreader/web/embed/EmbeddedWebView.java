package com.evdarix.lib.pdfreader.web.embed;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

/**
 * A WebView shown over the pages to play embedded media (e.g. a Dailymotion player); the pages it
 * opens stay in it, and back navigates its history.
 */
public class EmbeddedWebView extends WebView {

    public EmbeddedWebView(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());
    }

    /** Whether back can go to a previous page of this view. */
    public boolean canHandleBack() {
        return canGoBack();
    }

    public void handleBack() {
        goBack();
    }
}
