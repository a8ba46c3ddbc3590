// Stand-in for Taboola's com.taboola.android.TBLPublisherInfo (the Taboola SDK is not served here).
package com.taboola.android;

/** The publisher the Taboola SDK is initialized for. */
public final class TBLPublisherInfo {

    private final String publisherName;

    public TBLPublisherInfo(String publisherName) {
        this.publisherName = publisherName;
    }

}
