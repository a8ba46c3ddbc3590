/*
 * Hosts a full-screen reader: it obtains a PdfReader from the intent extras, shows a ReaderView,
 * and forwards page, article and bar requests to that view. Each forwarding method does nothing
 * while the view is null. During creation the reader is notified, then a check runs. If the check
 * fails, a non-cancelable dialog appears and the current reader is closed on confirmation or after
 * 30 seconds. When the view reports it is ready, onReady jumps to the target article or page held
 * by the reader. Back presses go to the view first, then leave article mode, then close the
 * reader.
 */
package com.evdarix.lib.pdfreader.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.core.activity.ActivityConfigurator;
import com.evdarix.lib.pdfreader.core.util.SecurityChecker;
import com.evdarix.lib.pdfreader.articles.Article2;
import com.evdarix.lib.pdfreader.material.Page2;

public class PdfReaderActivity extends AppCompatActivity implements ReaderView.ReadyListener {

    private static final String TAG = "PdfReaderActivity";

    /**
     * Null until onCreate sets the content view, which is why each public helper checks it first.
     */
    @Nullable
    private ReaderView readerView;
    /**
     * Assigned in onCreate and again on every onResume, so it holds whatever instance the last
     * getOrCreateCurrentReader call returned.
     */
    @Nullable
    public PdfReader reader;

    private void notifyReaderActivityCreate() {
        if (reader != null) {
            reader.onReaderActivityCreate();
        }
    }

    /**
     * A missing target page extra becomes -1. onReady only jumps for indexes above 0, so -1 and 0
     * both leave the page unchanged.
     */
    private void createReader() {
        reader = PdfReader.getOrCreateCurrentReader(this,
                getIntent().getStringExtra("content_path"),
                getIntent().getStringExtra("target_article_mid"),
                getIntent().getIntExtra("target_page", -1));
    }

    public void showPage(Page2 page, boolean force) {
        if (readerView != null) {
            readerView.showPage(page, force);
        }
    }

    @Nullable
    public Article2 getCurrentArticle() {
        return readerView != null ? readerView.getCurrentArticle() : null;
    }

    @Nullable
    public Page2 getCurrentPage() {
        return readerView != null ? readerView.getCurrentPage() : null;
    }

    public void resetView() {
        if (readerView != null) {
            readerView.exitArticleMode();
        }
    }

    /**
     * hideBars passes false and showBars passes true to hideSectionBar; keep this pairing when
     * changing either one.
     */
    public void hideBars() {
        if (readerView != null) {
            readerView.hideSectionBar(false);
        }
    }

    public void showBars() {
        if (readerView != null) {
            readerView.hideSectionBar(true);
        }
    }

    /**
     * Handle back button pressed
     */
    @Override
    public void onBackPressed() {
        // If the view consumes the press, nothing else happens. Otherwise article mode is exited,
        // or the reader is closed only when it is ready. super.onBackPressed is never called, so a
        // press while the reader is not ready does nothing.
        if (readerView != null && !readerView.handleBackPressed()) {
            if (isMenuShown()) {
                resetView();
            } else if (reader != null && reader.isReady()) {
                reader.close();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The reader is created and notified before the configurator and super.onCreate run.
        createReader();
        notifyReaderActivityCreate();
        ActivityConfigurator.configure(this);
        super.onCreate(savedInstanceState);

        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.hide();
        }

        // full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if(getIntent().getBooleanExtra("is_land_scape_only", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(readerView = new ReaderView(this));
        // The listener is set only on a fresh start. After a recreation with saved state, this
        // activity gets no onReady and does not repeat the jump to the target.
        if(savedInstanceState == null) {
            readerView.readyListener = this;
        }

        try {
            // On failure, two paths close whichever reader is current when they run: a timer after
            // 30000 ms and the dialog button. Confirming the dialog does not cancel the timer.
            SecurityChecker.check(this);
        } catch (SecurityChecker.CheckFailedException e) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    PdfReader reader = PdfReader.getCurrentReader();
                    if (reader != null) {
                        reader.close();
                    }
                }
            }, 30000);

            //Show security dialog if problem with security
            new AlertDialog.Builder(this)
                    .setTitle("evdaRix PDFReader SDK")
                    .setMessage(e.getMessage())
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PdfReader reader = PdfReader.getCurrentReader();
                            if (reader != null) {
                                reader.close();
                            }
                        }
                    })
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        }
    }

    @Override
    public void onDestroy() {
        // Static listeners are cleared and the view's listener is detached before the reader is
        // closed.
        PdfReader.cleanPageListener();
        PdfReader.cleanErrorListener();
        if(readerView.readyListener != null) {
            readerView.readyListener = null;
        }
        if(reader != null) {
            reader.close();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        readerView.pauseArticles();
    }

    /**
     * Recreates the reader from the intent extras
     */
    @Override
    public void onResume() {
        // Runs on the first resume too, so a launch calls createReader twice: once in onCreate and
        // once here.
        createReader();
        super.onResume();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the system trim level to Glide so its caches shrink together with the app's
        // memory pressure.
        Glide.get(this).trimMemory(level);
    }

    public void showArticle(@Nullable Article2 article) {
        if (readerView != null) {
            // Passes the view's current open state along with the article; clearArticle relies on
            // this accepting a null article.
            readerView.openArticle(readerView.isArticlesOpenNow(), article);
        }
    }

    public void showArticleOption(Article2 article, boolean suppressAnimation) {
        if (readerView != null) {
            readerView.scrollToArticle(article, suppressAnimation);
        }
    }

    @Override
    public void onReady() {
        if(reader != null) {
            // A target article key takes precedence. If that key is set and a summary exists, the
            // page target is ignored even when the key is not found. If the key is empty, or the
            // summary is null, a target page above 0 is used instead; for example, an empty key
            // with page 3 calls setCurrentPageIndex(3).
            if(!TextUtils.isEmpty(reader.getTargetArticleMid()) && reader.getSummary() != null) {
                Article2 article = reader.getSummary().getArticleByKey(reader.getTargetArticleMid());
                if(article != null) {
                    // The page index is set to the article's first page before the article opens
                    // with animation.
                    readerView.setCurrentPageIndex(article.getFirstPage());
                    readerView.openArticleWithAnimation(true, article, false);
                }
            }
            else if(reader.getTargetPageIndex() > 0) {
                readerView.setCurrentPageIndex(reader.getTargetPageIndex());
            }
        }
    }

    @Nullable
    public ReaderView getReaderView() {
        return readerView;
    }

    public boolean isArticleShown() {
        return readerView != null && readerView.isArticlesOpenNow();
    }

    public boolean isMenuShown() {
        return readerView != null && readerView.isArticleModeActive();
    }

    public void clearArticle() {
        showArticle(null);
    }
}
