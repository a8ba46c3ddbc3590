package com.evdarix.lib.pdfreader.ui.articles;

import androidx.annotation.NonNull;

/**
 * Interface used to manipulate ad related to an article
 */

public interface AdLoad {

    /**
     * Signals that ad preparation ended, including after a failed injection.
     */
    public interface LoadCallback {
        public void onPreLoadComplete();
    }

    public void preLoadAd(@NonNull LoadCallback callback);

    public void loadAd();

    public void unloadAd();
}
