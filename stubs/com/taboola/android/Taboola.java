// Stand-in for Taboola's com.taboola.android.Taboola (the Taboola SDK is not served here).
package com.taboola.android;

import com.taboola.android.tblweb.TBLWebPage;

/** Entry point of the Taboola SDK: the publisher set at init, and the pages of recommendation units. */
public final class Taboola {

    private static TBLPublisherInfo publisherInfo;

    private Taboola() {
    }

    public static void init(TBLPublisherInfo info) {
        publisherInfo = info;
    }

    /** A native page: the url and type of the app screen its units are shown on. */
    public static TBLClassicPage getClassicPage(String pageUrl, String pageType) {
        return new TBLClassicPage(pageUrl, pageType);
    }

    /** A web page: units rendered by the page's own Taboola script in a web view. */
    public static TBLWebPage getWebPage() {
        return new TBLWebPage();
    }
}
