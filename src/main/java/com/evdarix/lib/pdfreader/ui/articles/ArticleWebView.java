/*
 * Article WebView with JavaScript and file/content access enabled, plus a text zoom shared by all
 * instances. The font size factor lives in the "prefs_pdf_reader" preferences, is clamped to the
 * range 0.33 to 3, and becomes a percentage text zoom. Each instance joins a static list on
 * construction and leaves it in destroy. A size change applies to the calling view at once and to
 * the others 100 ms later.
 */
package com.evdarix.lib.pdfreader.ui.articles;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.evdarix.lib.pdfreader.runtime.HolderList;

/**
 * WebView that is used to display an article
 */

public class ArticleWebView extends WebView {
    public static final String FONT_SIZE_FACTOR = "fontSizeFactor";
    /**
     * Keeps every constructed view until destroy is called on it.
     */
    @NonNull
    private static HolderList<ArticleWebView> sArticleWebViews = new HolderList<>();

    public ArticleWebView(@NonNull Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowContentAccess(true);
        getSettings().setAllowFileAccess(true);

        getArticleWebViews().add(this);

        // A factor of 1 maps to zoom 100, which is WebView's default, so applying it is skipped.
        if (getFontSizeFactor() != 1f) {
            applyFontSizeFactor();
        }
    }

    public void applyFontSizeFactorOnSelfAndOthersDelayed() {
        applyFontSizeFactor();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the calling view because it already applied the factor before the delay.
                for (ArticleWebView articleWebView: sArticleWebViews) {
                    if (articleWebView != ArticleWebView.this) {
                        articleWebView.applyFontSizeFactor();
                    }
                }
            }
        }, 100);
    }

    public void decreaseFontSize() {
        // Starting from 1 the factor goes 0.8, 0.64, 0.512, 0.4096, then 0.32768, which is clamped
        // to 0.33.
        setFontSizeFactor(getFontSizeFactor() / 1.25f);
        applyFontSizeFactorOnSelfAndOthersDelayed();
    }

    @Override
    public void destroy() {
        getArticleWebViews().remove(this);
        super.destroy();
    }

    private void applyFontSizeFactor() {
        // The cast truncates the value; for example, a factor of 1.5625 gives a zoom of 156.
        getSettings().setTextZoom((int) (getFontSizeFactor() * 100f));
    }

    @NonNull
    public static HolderList<ArticleWebView> getArticleWebViews() {
        return sArticleWebViews;
    }

    public float getFontSizeFactor() {
        // Read from preferences on every call, so every instance sees the same stored value.
        return getContext().getSharedPreferences("prefs_pdf_reader", Context.MODE_PRIVATE).getFloat(FONT_SIZE_FACTOR, 1f);
    }

    public void increaseFontSize() {
        // Starting from 1 the factor goes 1.25, 1.5625, 1.953125, 2.44140625, then 3.0517578125,
        // which is clamped to 3.
        setFontSizeFactor(getFontSizeFactor() * 1.25f);
        applyFontSizeFactorOnSelfAndOthersDelayed();
    }

    public void setFontSizeFactor(float fontSizeFactor) {
        // Clamping happens before saving, so the stored factor is always within 0.33 to 3.
        if (fontSizeFactor < 0.33f) {
            fontSizeFactor = 0.33f;
        } else if (fontSizeFactor > 3f) {
            fontSizeFactor = 3f;
        }
        SharedPreferences.Editor editor = getContext().getSharedPreferences("prefs_pdf_reader", Context.MODE_PRIVATE).edit();
        editor.putFloat(FONT_SIZE_FACTOR, fontSizeFactor);
        // apply() updates the in-memory preferences at once, so the following applyFontSizeFactor
        // calls read the new value even before the disk write finishes.
        editor.apply();
    }
}
