// Stand-in for Taboola's com.taboola.android.TBLClassicPage (the Taboola SDK is not served here).
package com.taboola.android;

import android.content.Context;

import com.taboola.android.listeners.TBLClassicListener;

/** A native screen holding Taboola units. */
public final class TBLClassicPage {

    private final String pageUrl;
    private final String pageType;

    TBLClassicPage(String pageUrl, String pageType) {
        this.pageUrl = pageUrl;
        this.pageType = pageType;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    /** A unit of this page for the given placement and mode; its content comes with fetchContent. */
    public TBLClassicUnit build(Context context, String placement, String mode, int placementType, TBLClassicListener listener) {
        return new TBLClassicUnit(context, this, placement, mode, placementType, listener);
    }
}
