/*
 * Base for article web views that show an ad. Resuming one cancels and unloads the ad of the
 * previously resumed instance and claims a shared static slot. After 300 ms it runs preLoadAd and
 * then the subclass's loadAd. preLoadAd injects an asset script once per instance and calls its
 * callback in every branch: injected now, injected earlier, or the asset could not be read.
 */
package com.evdarix.lib.pdfreader.ui.ad;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.ValueCallback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.pdfreader.ui.articles.AdLoad;
import com.evdarix.lib.pdfreader.ui.articles.ArticleWebView;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;

/**
 * WebView that is used to display an article with an ad
 */

public abstract class BaseAdArticleWebView extends ArticleWebView implements AdLoad {
    /**
     * Static, so it holds only the most recently resumed instance across all subclasses.
     */
    @Nullable
    private static BaseAdArticleWebView sCurrentAdLoaded;

    @NonNull
    private final String TAG = BaseAdArticleWebView.class.getSimpleName();

    /**
     * Set only when the script evaluation result arrives.
     */
    private boolean mIsAdJSInjected = false;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, and cancelLoadAd
     * removes every pending post on it.
     */
    @NonNull
    private final Handler mLoadAdHandler = new Handler();

    public BaseAdArticleWebView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // unload current loaded ad
        if (sCurrentAdLoaded != null) {
            sCurrentAdLoaded.cancelLoadAd();
            sCurrentAdLoaded.unloadAd();
        }
        sCurrentAdLoaded = this;
        // load ad
        mLoadAdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                preLoadAd(new LoadCallback() {
                    @Override
                    public void onPreLoadComplete() {
                        loadAd();
                    }
                });
            }
        }, 300);
    }

    @Override
    public void preLoadAd(@NonNull final LoadCallback callback) {
        if (!mIsAdJSInjected) {
            try {
                // load ad tag js inject
                evaluateJavascript(IOUtils.toString(getContext().getAssets().open("ad_tag_inject.js"), Charset.defaultCharset()), new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.d(TAG, s);
                        mIsAdJSInjected = true;
                        callback.onPreLoadComplete();
                    }
                });
            } catch (IOException e) {
                // The flag stays false here, so the next resume tries the injection again.
                Log.e(TAG, e.getMessage());
                // continue if problem to get js inject
                callback.onPreLoadComplete();
            }
        } else {
            callback.onPreLoadComplete();
        }
    }

    public void cancelLoadAd() {
        mLoadAdHandler.removeCallbacksAndMessages(null);
    }
}
