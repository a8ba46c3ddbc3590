// Stand-in for Taboola's com.taboola.android.tblweb.TBLWebPage (the Taboola SDK is not served here).
package com.taboola.android.tblweb;

import android.webkit.WebView;

import com.taboola.android.listeners.TBLWebListener;

/** A page whose Taboola units are rendered in a web view. */
public final class TBLWebPage {

    public TBLWebUnit build(WebView webView, TBLWebListener listener) {
        return new TBLWebUnit(webView, listener);
    }
}
