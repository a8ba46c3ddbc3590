// Stand-in for Taboola's com.taboola.android.tblweb.TBLWebUnit (the Taboola SDK is not served here).
package com.taboola.android.tblweb;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.taboola.android.listeners.TBLWebListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The Taboola units of a web view. The stand-in has no recommendations to serve: fetchContent ends
 * with the listener's onAdReceiveFail on the main thread and nothing is injected in the page.
 */
public final class TBLWebUnit {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebView webView;
    private TBLWebListener listener;
    private final Map<String, String> unitExtraProperties = new HashMap<>();

    TBLWebUnit(WebView webView, TBLWebListener listener) {
        this.webView = webView;
        this.listener = listener;
    }

    public void setUnitExtraProperties(Map<String, String> properties) {
        unitExtraProperties.putAll(properties);
    }

    public void fetchContent() {
        if (webView == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TBLWebListener current = listener;
                if (current != null) {
                    current.onAdReceiveFail("No items to show");
                }
            }
        });
    }

    /** Releases the web view and the listener. */
    public void clear() {
        webView = null;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
