package com.evdarix.lib.pdfreader.ui.articles;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.articles.Article2;
import com.evdarix.lib.pdfreader.speech.TextSplitter;
import com.evdarix.lib.pdfreader.ui.PdfReaderActivity;
import com.evdarix.lib.pdfreader.ui.ReaderView;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Header bar of the article mode: closes the articles, enlarges their text, reads the current
 * article aloud (when the configuration enables it) and shares it (when enabled).
 */
public class ArticleNavigator extends LinearLayout {

    @NonNull
    private static final String TAG = "ArticleNavigator";

    @NonNull
    private final PdfReader reader;

    @Nullable
    private ImageView speechButton;
    @Nullable
    private TextToSpeech textToSpeech;
    private boolean speaking = false;

    public ArticleNavigator(@NonNull Context context, @NonNull PdfReader reader) {
        super(context);
        this.reader = reader;
        final PdfReader.Configuration configuration = reader.getConfiguration();

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ReaderView.DEFAULT_HEADER_HEIGHT));

        addButton(configuration.getCloseIcon(), v -> {
            final PdfReaderActivity activity = reader.getActivity();
            if (activity != null) {
                activity.resetView();
            }
        });

        final View space = new View(context);
        addView(space, new LayoutParams(0, 1, 1f));

        addButton(configuration.getCapitalIcon(), v -> {
            final ArticleWebView webView = getCurrentArticleWebView();
            if (webView != null) {
                webView.increaseFontSize();
            }
        });

        if (configuration.articleTTSEnabled()) {
            speechButton = addButton(configuration.getPlayArticleTextButton(), v -> {
                if (speaking) {
                    pause();
                } else {
                    speakCurrentArticle();
                }
            });
        }

        if (configuration.isArticlesSharingEnabled()) {
            addButton(configuration.getShareArticleIcon(), v -> {
                final Article2 article = getCurrentArticle();
                final PdfReaderActivity activity = reader.getActivity();
                if (article != null && activity != null) {
                    final PdfReader.Article shared = new PdfReader.Article();
                    shared.mid = article.getArticleKey();
                    shared.title = article.getTitle();
                    shared.uri = article.getUri();
                    if (reader.getMaterial() != null) {
                        shared.editionTitle = reader.getMaterial().getTitle();
                        shared.editionSubtitle = reader.getMaterial().getSubtitle();
                    }
                    configuration.shareArticleContent(shared, activity);
                }
            });
        }
    }

    @NonNull
    private ImageView addButton(@DrawableRes int icon, @NonNull OnClickListener listener) {
        final ImageView button = new ImageView(getContext());
        button.setImageDrawable(ContextCompat.getDrawable(getContext(), icon));
        button.setColorFilter(reader.getConfiguration().getNavigationTextColor(), PorterDuff.Mode.SRC_IN);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        final int padding = Math.round(getResources().getDisplayMetrics().density * 12);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(listener);
        addView(button, new LayoutParams(ReaderView.DEFAULT_HEADER_HEIGHT, ReaderView.DEFAULT_HEADER_HEIGHT));
        return button;
    }

    @Nullable
    private Article2 getCurrentArticle() {
        final ReaderView readerView = reader.getReaderView();
        return readerView != null ? readerView.getCurrentArticle() : null;
    }

    @Nullable
    private ArticleWebView getCurrentArticleWebView() {
        final ReaderView readerView = reader.getReaderView();
        final ArticlesPager pager = readerView != null ? readerView.getArticlesViewPager() : null;
        return pager != null && pager.getCurrentArticleWebView() instanceof ArticleWebView
                ? (ArticleWebView) pager.getCurrentArticleWebView() : null;
    }

    private void speakCurrentArticle() {
        final Article2 article = getCurrentArticle();
        if (article == null) {
            return;
        }
        final String text;
        try {
            final String html = FileUtils.readFileToString(new File(article.getUri().getPath()), StandardCharsets.UTF_8);
            text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
        } catch (IOException e) {
            Log.e(TAG, "Cannot read article " + article.getUri(), e);
            return;
        }
        setSpeaking(true);
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(getContext().getApplicationContext(), status -> {
                if (status == TextToSpeech.SUCCESS && textToSpeech != null && speaking) {
                    textToSpeech.setLanguage(Locale.getDefault());
                    speak(text);
                } else if (status != TextToSpeech.SUCCESS) {
                    Log.e(TAG, "Text to speech unavailable: " + status);
                    setSpeaking(false);
                }
            });
        } else {
            speak(text);
        }
    }

    private void speak(@NonNull String text) {
        if (textToSpeech == null) {
            return;
        }
        textToSpeech.stop();
        for (String part : TextSplitter.Companion.split(text)) {
            textToSpeech.speak(part, TextToSpeech.QUEUE_ADD, null, null);
        }
    }

    private void setSpeaking(boolean speaking) {
        this.speaking = speaking;
        if (speechButton != null) {
            speechButton.setImageDrawable(ContextCompat.getDrawable(getContext(), speaking
                    ? reader.getConfiguration().getPauseTTSArticleButton()
                    : reader.getConfiguration().getPlayArticleTextButton()));
        }
    }

    /** Stops reading the article aloud. */
    public void pause() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
        setSpeaking(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        setSpeaking(false);
    }
}
