package com.evdarix.lib.pdfreader.ui.articles;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.articles.Article2;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Pages through the articles of the summary, one {@link ArticleWebView} (made by the reader
 * configuration) per article.
 */
public class ArticlesPager extends ViewPager {

    @NonNull
    private static final String TAG = "ArticlesPager";

    @NonNull
    private final PdfReader reader;

    public ArticlesPager(@NonNull Context context, @NonNull PdfReader reader) {
        super(context);
        this.reader = reader;
        setBackgroundColor(Color.WHITE);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return getArticles().length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                final Article2 article = getArticles()[position];
                final File file = new File(article.getUri().getPath());
                String html;
                try {
                    html = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
                } catch (IOException e) {
                    Log.e(TAG, "Cannot read article " + file, e);
                    html = "";
                }
                final ArticleWebView webView = ArticlesPager.this.reader.getConfiguration().createArticleWebView(getContext(), html);
                webView.setTag(position);
                webView.loadDataWithBaseURL(baseUrlOf(file.getParentFile()), html, "text/html", "UTF-8", null);
                container.addView(webView);
                return webView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                final ArticleWebView webView = (ArticleWebView) object;
                container.removeView(webView);
                webView.destroy();
            }
        });
    }

    @NonNull
    private static String baseUrlOf(@Nullable File folder) {
        return folder == null ? "file:///" : "file://" + folder.getAbsolutePath() + "/";
    }

    @NonNull
    private Article2[] getArticles() {
        return reader.getSummary() != null ? reader.getSummary().getArticles() : new Article2[0];
    }

    /** Index of {@code article} among the articles of the summary, -1 if it is not there. */
    public int getArticleIndex(@Nullable Article2 article) {
        if (article == null) {
            return -1;
        }
        final Article2[] articles = getArticles();
        for (int i = 0; i < articles.length; i++) {
            if (articles[i].getArticleKey().equals(article.getArticleKey())) {
                return i;
            }
        }
        return -1;
    }

    /** Makes {@code article} the current one, showing its page when it is not shown yet. */
    public void setCurrentArticle(@Nullable Article2 article) {
        final int index = getArticleIndex(article);
        if (index > -1 && index != getCurrentItem()) {
            setCurrentItem(index, false);
        }
    }

    /** The web view of the current article, if it is built. */
    @Nullable
    public WebView getCurrentArticleWebView() {
        final View view = findViewWithTag(getCurrentItem());
        return view instanceof WebView ? (WebView) view : null;
    }
}
