/*
 * Wraps one entry of the summary plist's "articles" map, chosen by key, and reads its fields on
 * demand through the owning ArticleIndex's summary instead of copying them. The constructor
 * resolves the entry's href against the summary directory once and keeps the resulting file Uri.
 * Page numbers, rubric and title are looked up again on every call.
 */
package com.evdarix.lib.pdfreader.articles;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public class Article2 implements Serializable {

    @NonNull
    protected static final String           DEFAULT_KEY = "a";

    @NonNull
    private final Uri                       uri;
    @NonNull
    private final ArticleIndex              page;
    @NonNull
    private final String                    key;

    /**
     * Key and page must be assigned before getArticleData runs below, since it reads both; uri is
     * computed last.
     */
    public Article2(@NonNull ArticleIndex summary, @NonNull String key) {
        this.key    = key;
        this.page   = summary;

        String summaryPath = summary.getSummaryUri().getPath();
        File articleFile = new File(summaryPath, (String) this.getArticleData().get("href"));

        this.uri = Uri.parse("file://" + FilenameUtils.normalize(articleFile.getAbsolutePath()));
    }

    public int getFirstPage()
    {
        Integer[] pages = this.getPages();

        // An entry with an empty pages list yields -1, which ArticleIndex treats as an article
        // with no first page.
        if(pages.length == 0)
            return -1;

        return pages[0];
    }

    @NonNull
    public Integer[] getPages()
    {
        List pages = (List) this.getArticleData().get("pages");

        return (Integer[])(pages.toArray(new Integer[pages.size()]));
    }

    @NonNull
    public Map<String, Object> getArticleData()
    {
        return (Map) ((Map) page.getSummary().get("articles")).get(this.key);
    }

    @NonNull
    public String getArticleKey() {
        return this.key;
    }

    @Nullable
    public String getRubric() {
        return (String) this.getArticleData().get("rubric");
    }

    @Nullable
    public String getTitle() {
        return (String) this.getArticleData().get("title");
    }

    @NonNull
    public Uri getUri() {
        return this.uri;
    }
}
