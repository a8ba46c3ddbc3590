/*
 * Manages one PDF reading session at a time through a static current-reader slot. A constructor
 * claims the slot only if it is empty or its holder is closed, then loadContent reads the release
 * manifest and optional article summary on a background thread. When loading finishes, the main
 * thread sets ready and runs any callbacks queued by addOnReadyRunnable. getOrCreateCurrentReader
 * lets PdfReaderActivity attach itself to the reader for its content path. startReaderActivity
 * launches that activity with the target page and article as extras. close frees caches, finishes
 * the activity, notifies the listener and empties the slot.
 */
package com.evdarix.lib.pdfreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.foundation.Foundation;
import com.evdarix.foundation.FoundationContext;
import com.evdarix.foundation.Release;
import com.evdarix.lib.pdfreader.cache.SessionManager;
import com.evdarix.lib.pdfreader.core.thread.BackgroundThreads;
import com.evdarix.lib.pdfreader.articles.ArticleIndex;
import com.evdarix.lib.pdfreader.material.Material;
import com.evdarix.lib.pdfreader.stats.StatsListener;
import com.evdarix.lib.pdfreader.ui.ErrorListener;
import com.evdarix.lib.pdfreader.ui.PageListener;
import com.evdarix.lib.pdfreader.ui.PdfReaderActivity;
import com.evdarix.lib.pdfreader.ui.ReaderView;
import com.evdarix.lib.pdfreader.ui.articles.ArticleWebView;
import com.evdarix.lib.pdfreader.ui.highlight.tiled.TiledZoomRenderer;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class PdfReader {
    public static final String PREFS_PDF_READER = "prefs_pdf_reader";
    private static final String logTag = "PdfReader";

    @NonNull
    private final Context context;
    /**
     * Shared by every instance. The constructor, reset and close write it, and startReaderActivity
     * refuses to run for any instance that is not the one stored here.
     */
    @Nullable
    private static PdfReader currentReader = null;

    @Nullable
    private PdfReaderActivity activity;
    @NonNull
    private Configuration configuration;
    @Nullable
    private String contentPath;
    @Nullable
    private Material material;
    @Nullable
    private StatsListener statsListener;
    @Nullable
    private ArticleIndex summary;
    @Nullable
    private Listener readerListener;

    /**
     * closed makes close run only once and lets a new reader take the slot. ready turns true on
     * the main thread after content loads, and from then on addOnReadyRunnable runs callbacks
     * immediately.
     */
    private boolean
            closed,
            ready = false;
    /**
     * Callbacks waiting for the first successful load. They are never run if loading fails.
     */
    @NonNull
    private List<Runnable> readyRunnables = new ArrayList<>();
    /**
     * Epoch milliseconds of the last cache clear in freeMemoryIfPossible. Zero lets the first call
     * through.
     */
    private long lastFreeMemoryTime = 0;

    /**
     * -1 means no target page; the short constructors pass -1.
     */
    private int targetPageIndex;
    @Nullable
    private String targetArticleMid;

    /**
     * Static, so a listener set on any instance applies to all readers until it is replaced or
     * cleaned.
     */
    private static ErrorListener errorListener;
    private static PageListener pageListener;

    public PdfReader(@NonNull Context context,
            @NonNull String contentPath) {
        this(context, contentPath, null, -1, null);
    }

    public PdfReader(@NonNull Context context,
            @NonNull String contentPath,
            @NonNull String targetArticleMid,
            int targetPageIndex) {
        this(context, contentPath, targetArticleMid, targetPageIndex, null);
    }

    public PdfReader(@NonNull Context context,
            @NonNull String contentPath,
            @Nullable Configuration configuration) {
        this(context, contentPath, null, -1, configuration);
    }

    public PdfReader(@NonNull Context context,
            @NonNull String contentPath,
            @Nullable String targetArticleMid,
            int targetPageIndex,
            @Nullable Configuration configuration) {
        this.context = context;

        // init configuration
        if (configuration != null) {
            this.configuration = configuration;
        } else {
            this.configuration = new Configuration();
        }

        // check current reader instance
        if (currentReader == null || currentReader.closed) {
            currentReader = this;
        } else {
            Log.e(logTag, "Cannot open this reader because another reader instance is running.");
            return;
        }

        // init parameters
        this.contentPath = contentPath;
        this.targetPageIndex = targetPageIndex;
        this.targetArticleMid = targetArticleMid;

        // parse content
        loadContent(context.getApplicationContext());
    }

    /**
     * Before loading completes, the runnable is queued and later run on the main thread. After
     * that it runs at once on the caller's thread.
     */
    public void addOnReadyRunnable(@NonNull Runnable runnable) {
        if (ready) {
            runnable.run();
        } else {
            readyRunnables.add(runnable);
        }
    }

    /**
     * Safe to call more than once: the closed flag makes later calls return at once. The caches
     * are cleared immediately, while View teardown and field clearing wait so the finishing
     * activity can still draw.
     */
    public void close() {
        if (closed) {
            return;
        }

        closed = true;
        TiledZoomRenderer.clearBitmapCache();
        SessionManager.getInstance(context).clear();

        if (activity != null) {
            // clear & free up contents of Views in this activity
            ReaderView readerView = activity.getReaderView();
            // readerView is captured now because activity is nulled inside this delayed step.
            // About one second later, views are removed and the content, material, summary and
            // activity references are dropped.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (readerView != null) {
                        readerView.removeAllViews();
                    }
                    contentPath = null;
                    material = null;
                    summary = null;
                    activity = null;

                    // A second pass about one second after the first, by which time the removed
                    // views should no longer be holding bitmaps, so the cache is cleared again.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TiledZoomRenderer.clearBitmapCache();
                        }
                    }, 1000);
                }
            }, 1000);

            // close this activity
            activity.finish();
        }

        // The listener is notified once and then dropped, so a later reset needs a new
        // setReaderListener call.
        if (readerListener != null) {
            readerListener.onFinishReading(this);
            readerListener = null;
        }

        currentReader = null;
    }

    /**
     * Throttled to once per 5000 ms. For example, with a clear at t=10000, a call at t=13000
     * returns early and a call at t=16000 clears again. System.gc is only a request to the VM.
     */
    public void freeMemoryIfPossible() {
        long date = new Date().getTime();
        if (date - lastFreeMemoryTime < 5000) {
            return;
        }

        lastFreeMemoryTime = date;
        TiledZoomRenderer.clearBitmapCache();
        try {
            System.gc();
        } catch (Throwable pThrowable) {
            pThrowable.printStackTrace();
        }
    }

    @Nullable
    public static PdfReader getOrCreateCurrentReader(@NonNull PdfReaderActivity activity,
            String contentPath) {
        return getOrCreateCurrentReader(activity, contentPath, null, -1);
    }

    /**
     * Returns the existing reader when its content path matches, or when its path is null.
     * Otherwise it tries to build a new one. For example, if an open reader holds path A and path
     * B is requested, the new reader is refused the slot and null is returned. A request for A
     * reuses the reader and rebinds it to the given activity.
     */
    @Nullable
    public static PdfReader getOrCreateCurrentReader(@NonNull PdfReaderActivity activity,
            String contentPath,
            String targetArticleMid,
            int targetPageIndex) {
        // create a new instance of PdfReader if:
        // - no current reader instance exists
        // - current reader instance holds another content path
        if (currentReader == null || (currentReader.getContentPath() != null
                && !currentReader.getContentPath().equals(contentPath))) {
            PdfReader reader = new PdfReader(activity.getApplicationContext(),
                    contentPath,
                    targetArticleMid,
                    targetPageIndex);
            // The constructor only claims the slot when it is free or closed, so inequality here
            // means another open reader kept it.
            if (currentReader != reader) {
                return null;
            }
        }

        // update activity link of reader instance
        currentReader.activity = activity;
        // The activity reference is overwritten on each call, so the reader tracks the most
        // recently created activity, for example after a configuration change.
        return currentReader;
    }

    @Nullable
    public ReaderView getReaderView() {
        if (activity != null) {
            return activity.getReaderView();
        }
        return null;
    }

    /**
     * Clears bitmaps and session data left over from a previous session before the activity starts
     * rendering.
     */
    public void onReaderActivityCreate() {
        TiledZoomRenderer.clearBitmapCache();
        SessionManager.getInstance(context).clear();
    }

    /**
     * Resets this reader to a new content path and configuration, then reloads the content.
     */
    public void reset(@NonNull Context context, @NonNull Configuration configuration, String url) {
        activity = null;
        contentPath = url;
        this.configuration = configuration;
        material = null;
        summary = null;
        readerListener = null;
        closed = false;
        // Like the constructor, reset only takes the slot when it is free or held by a closed
        // reader. Unlike the constructor, it reloads content even when it did not get the slot.
        if (currentReader == null || currentReader.closed) {
            currentReader = this;
        }
        // Queued runnables are discarded rather than run, and ready goes back to false until the
        // new load finishes.
        ready = false;
        readyRunnables.clear();
        lastFreeMemoryTime = 0;
        targetArticleMid = null;
        targetPageIndex = -1;

        // parse content
        loadContent(context);
    }

    /**
     * The activity rebuilds its state from these extras: path, orientation lock, target article
     * and page.
     */
    public void startReaderActivity(@NonNull Activity pActivity) {
        // ensure this reader is the current reader
        if (currentReader != this) {
            Log.e(logTag, "Cannot open this reader because it is not usable (another reader " +
                    "instance might be running).");
            return;
        }

        // start activity
        Intent intent = new Intent(pActivity, PdfReaderActivity.class);
        intent.putExtra("content_path", contentPath);
        intent.putExtra("is_land_scape_only", configuration.isLandscapeOnly());
        intent.putExtra("target_article_mid", targetArticleMid);
        intent.putExtra("target_page", targetPageIndex);
        // The result is delivered to pActivity's onActivityResult with request code 4242.
        pActivity.startActivityForResult(intent, 4242);
    }

    // getters & setters
    public static void cleanErrorListener() {
        errorListener = null;
    }

    public static void cleanPageListener() {
        pageListener = null;
    }

    @Nullable
    public static ErrorListener getCurrentErrorListener() {
        return errorListener;
    }

    public static PageListener getCurrentPageListener() {
        return pageListener;
    }

    @Nullable
    public static PdfReader getCurrentReader() {
        return currentReader;
    }

    @Nullable
    public PdfReaderActivity getActivity() {
        return activity;
    }

    @NonNull
    public Configuration getConfiguration() {
        return configuration;
    }

    @Nullable
    public String getContentPath() {
        return contentPath;
    }

    @Nullable
    public Material getMaterial() {
        return material;
    }

    @Nullable
    public Listener getReaderListener() {
        return readerListener;
    }

    @Nullable
    public StatsListener getStatsListener() {
        return statsListener;
    }

    @Nullable
    public ArticleIndex getSummary() {
        return summary;
    }

    @Nullable
    public String getTargetArticleMid() {
        return targetArticleMid;
    }

    @IntRange(from = -1)
    public int getTargetPageIndex() {
        return targetPageIndex;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Writes the static field, so the listener is shared across all instances rather than owned by
     * this one.
     */
    public void setErrorListener(@Nullable ErrorListener pErrorListener) {
        errorListener = pErrorListener;
    }

    public void setPageListener(@Nullable PageListener pPageListener) {
        pageListener = pPageListener;
    }

    public void setReaderListener(Listener readerListener) {
        this.readerListener = readerListener;
    }

    public void setStatsListener(@Nullable StatsListener pStatsListener) {
        statsListener = pStatsListener;
    }

    // loads material and summary on a background thread, then runs pending ready runnables
    private void loadContent(@NonNull Context context) {
        // Work runs on the named background pool. Only the ready flag and the queued runnables are
        // touched back on the main thread.
        BackgroundThreads.pool("pdf_reader_background", false).getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    FoundationContext foundationContext = Foundation
                            .createContext(context.getApplicationContext());

                    // retrieve material from the release manifest
                    Release release = new Release(foundationContext, contentPath);
                    // Only the manifest's first product is used. An empty product array throws
                    // here, which the catch below turns into a loading error.
                    material = new Material(release.getManifest().getProducts()[0]);

                    // load summary for articles if available
                    if (ArticleIndex.hasSummary(material.getProduct())) {
                        // summary stays null when the product has no article summary, so
                        // getSummary callers must handle null.
                        summary = new ArticleIndex(material.getProduct());
                    }

                    // mark as ready
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The list is copied and cleared before running, so a runnable that
                            // calls reset, which also clears the list, does not disturb this loop.
                            ready = true;
                            List<Runnable> runnables = new ArrayList<>(readyRunnables);
                            readyRunnables.clear();
                            for (Runnable runnable : runnables) {
                                runnable.run();
                            }
                        }
                    });
                } catch (Exception e) {
                    // On failure the listener is notified on the background thread, ready stays
                    // false, and close releases the current-reader slot.
                    if (getReaderListener() != null) {
                        // notify error
                        getReaderListener().onPdfLoadingError(e);
                    }

                    close();
                }
            }
        });
    }

    //Configuration
    public static class Configuration implements Serializable {
        /**
         * Configuration's methods return built-in defaults, and customisation works by subclassing
         * and overriding them. init is an empty hook. Because the class is Serializable, any
         * fields a subclass adds must be serializable too.
         */
        public void init() {
        }

        /**
         * The view is built with the web_view_style theme applied through a ContextThemeWrapper
         * around the given context.
         */
        public ArticleWebView createArticleWebView(@NonNull Context context, @NonNull String html) {
            ContextThemeWrapper wrapper =
                    new ContextThemeWrapper(context, R.style.web_view_style);
            return new ArticleWebView(wrapper);
        }

        public boolean isArticlesModeEnabled() {
            return true;
        }

        public int getDeselectedSectionTextColor(@NonNull Context context) {
            return Color.BLACK;
        }

        public int getSelectedSectionBackgroundColor() {
            return Color.BLACK;
        }

        public int getSelectedSectionTextColor() {
            return Color.WHITE;
        }

        @NonNull
        public DateFormat getNavigationSubTitleDateFormatter() {
            return DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
        }

        @Nullable
        public String getNavigationTitleForDocument() {
            return null;
        }

        public int getNavigationTextColor() {
            return Color.BLACK;
        }

        public int getNavigationTintColor(@NonNull Context context) {
            return Color.WHITE;
        }

        /**
         * By default this reuses getNavigationTextColor, so overriding that method also changes
         * the border color unless this one is overridden as well.
         */
        public int getSelectedPageBorderColor(@NonNull Context context) {
            return getNavigationTextColor();
        }

        public boolean isDoublePage() {
            return true;
        }

        public boolean usePageNumbersAsArticleSections() {
            return true;
        }

        public boolean areSectionsEnabled() {
            return true;
        }

        /**
         * The default keeps the original label unchanged; index is ignored here.
         */
        public String getRailwayPageLabelForOriginalLabel(String strRef, int index) {
            return strRef;
        }

        public boolean isLandscapeOnly() {
            return false;
        }

        @DrawableRes
        public int getBackIcon() {
            return R.drawable.icon_pdf_reader_back;
        }

        @DrawableRes
        public int getMenuIcon() {
            return R.drawable.icon_pdf_reader_menu;
        }

        @DrawableRes
        public int getExpandIcon() {
            return R.drawable.icon_pdf_reader_expand;
        }

        @DrawableRes
        public int getCollapseIcon() {
            return R.drawable.icon_pdf_reader_collapse;
        }

        @DrawableRes
        public int getCloseIcon() {
            return R.drawable.icon_pdf_reader_close;
        }

        @DrawableRes
        public int getCapitalIcon() {
            return R.drawable.icon_pdf_reader_capital_a;
        }

        @DrawableRes
        public int getArrowDownIcon() {
            return R.drawable.icon_pdf_reader_arrow_down;
        }

        @DrawableRes
        public int getArticlesIcon() {
            return R.drawable.icon_pdf_reader_articles;
        }

        public boolean articleTTSEnabled() {
            return false;
        }

        @DrawableRes
        public int getPlayArticleTextButton() {
            return R.drawable.ic_volume_up_black_60dp;
        }

        @DrawableRes
        public int getPauseTTSArticleButton() {
            return R.drawable.icon_pdf_reader_mute;
        }

        public boolean isArticlesSharingEnabled() {
            return false;
        }

        @DrawableRes
        public int getShareArticleIcon() {
            return R.drawable.icon_pdf_reader_share_article;
        }

        public void shareArticleContent(Article article, Activity activity) {
        }
    }

    // utility classes
    public static class Article {
        /**
         * editionTitle starts as an empty string and is never null. editionSubtitle may be left
         * unset.
         */
        @NonNull
        public String editionTitle = "";
        @Nullable
        public String editionSubtitle;
        public String mid;
        public String title;
        public Uri uri;

        private String cachedContent;

        @NonNull
        @Override
        public String toString() {
            // Produces, for example, "Budget (null)" when uri has not been set.
            return title + " (" + uri + ")";
        }

        /**
         * Reads the file at uri's path with the platform default charset and keeps the text for
         * later calls. uri must be set before calling. On an IOException it prints the trace and
         * returns null, and since nothing was cached, the next call tries the file again.
         */
        public String getContent() {
            if (cachedContent == null) {
                try {
                    cachedContent = FileUtils.readFileToString(new File(uri.getPath()),
                            Charset.defaultCharset());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return cachedContent;
        }

        public int isSwipeAdsPdfInterval() {
            return 10;
        }
    }


    // listeners
    public interface Listener {
        /**
         * loadContent calls this on its background thread and then closes the reader.
         */
        void onPdfLoadingError(Exception e);

        /**
         * close calls this once, before the reader leaves the current-reader slot.
         */
        void onFinishReading(PdfReader reader);
    }
}
