// Stand-in for com.brightcove.player.media.Catalog (Brightcove Player SDK, not served by any registry
// here). Without the SDK and its network service no video can be had: each request is answered, on
// the main thread, through VideoListener.onError.
package com.brightcove.player.media;

import android.os.Handler;
import android.os.Looper;

public class Catalog {

    private final String apiKey;

    public Catalog(String apiKey) {
        this.apiKey = apiKey;
    }

    public void findVideoByID(final String videoId, final VideoListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError("Brightcove catalog unavailable in this build: video " + videoId
                        + " cannot be loaded" + (apiKey == null ? " (no API key)" : ""));
            }
        });
    }
}
