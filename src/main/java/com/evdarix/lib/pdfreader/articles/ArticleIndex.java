/*
 * Loads the product's summary plist, turns each table-of-contents item whose collection is
 * "articles" into an Article2, and indexes those articles by first page and into rubric groups.
 * The constructor fills the article list and the per-page maps, then calls buildGroups.
 * buildGroups rebuilds the first-page map, forms the groups and, when a PdfReader with material is
 * current, maps page numbers to group indexes. Articles read their own data back through
 * getSummary and getSummaryUri, so they depend on the summary loaded here. Lookups by page, key,
 * group or page box are map reads or linear scans over these structures.
 */
package com.evdarix.lib.pdfreader.articles;

import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.foundation.Product;
import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.material.Page2;
import com.evdarix.lib.pdfreader.pagebox.PageBox;
import com.evdarix.lib.pdfreader.util.plist.AssetLoader;
import com.evdarix.lib.pdfreader.xml.PlistException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArticleIndex {

    @NonNull
    protected static final String           TAG = "b";

    @NonNull
    private final List<Article2>          articles        = new ArrayList<>();
    /**
     * Keyed by one-based first page; after buildGroups it holds no entry for -1.
     */
    @NonNull
    private final SparseArray<List<Article2>> articlesByPage  = new SparseArray<>();
    @NonNull
    private final SparseIntArray            indexByPage     = new SparseIntArray();
    @NonNull
    private final SparseIntArray            pageByIndex     = new SparseIntArray();

    @NonNull
    private final List<List<Article2>>    groups          = new ArrayList<>();
    @NonNull
    private final List<Integer>             groupPages      = new ArrayList<>();
    @NonNull
    private final SparseIntArray            groupIndexByPage= new SparseIntArray();
    @NonNull
    private       List<String>              groupTitles     = new ArrayList<>();

    @NonNull
    private final Product product;

    @Nullable
    private Map<String, Object> summary;

    @SuppressWarnings("unchecked")
    public ArticleIndex(@NonNull Product product) {
        this.product = product;

        try {
            this.summary = AssetLoader.read(product.getUri().getPath() + "/summary/summary.plist");

            Map<String, Object> entries = (Map) ((Map) summary.get("sections")).get("toc");

            for ( Object entry : (ArrayList) entries.get("items") ) {

                Map<String, Object> infos = (Map<String, Object>) entry;

                if ( infos.get("collection").equals("articles") ) {

                    // Items without a name get an empty key.
                    Article2 refArticle = new Article2(this, (infos.containsKey("name")) ? (String) infos.get("name") : "");

                    this.articles.add(refArticle);
                    int pos = this.articles.size() - 1;

                    if (this.articlesByPage.indexOfKey(refArticle.getFirstPage()) < 0) {
                        this.articlesByPage.put(refArticle.getFirstPage(), new ArrayList<Article2>());
                    }

                    // Only the earliest article position for each first page is recorded; later
                    // articles on the same page leave it unchanged.
                    if (this.indexByPage.indexOfKey(refArticle.getFirstPage()) < 0) {
                        this.indexByPage.put(refArticle.getFirstPage(), pos);
                    }

                    // Stores the first page shifted to zero-based, e.g. an article at position 2
                    // starting on page 5 maps 2 to 4; an article with no pages maps to -2.
                    this.pageByIndex.put(pos, refArticle.getFirstPage() - 1);
                    this.articlesByPage.get(refArticle.getFirstPage()).add(refArticle);
                }
            }

            this.buildGroups();

        } catch (PlistException | IOException e) {

            // On a read or parse failure the index is left partly built: buildGroups may not have
            // run, groups stay empty and summary may still be null.
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Checks the same path the constructor reads, logging its absolute form.
     */
    public static boolean hasSummary(Product product) {
        File file = new File(product.getUri().getPath() + "/summary/summary.plist");

        Log.i(TAG, file.getAbsolutePath());

        return file.exists();
    }

    private void buildGroups() {
        String              currentGroupTitle   = "";
        int                 currentGroupPage    = -1;
        int                 currentGroupIndex   = -1;

        List<String>   titles   = new ArrayList<>();

        // Cleared because the constructor already filled this map; without it each article would
        // appear twice on its page. Articles with first page -1 are not re-added.
        this.articlesByPage.clear();

        for (Article2 article : this.articles) {

            String rubric = article.getRubric();

            String groupTitle = (rubric != null && rubric.length() > 0) ? rubric.trim() : "-";

            int articleFirstPage = article.getFirstPage();

            if ( articleFirstPage != -1 ) {
                if ( this.articlesByPage.indexOfKey(articleFirstPage) < 0 ) {
                    this.articlesByPage.put(articleFirstPage, new ArrayList<Article2>());
                }

                this.articlesByPage.get(articleFirstPage).add(article);
            }

            // A new group opens for the first placed article, or when the trimmed rubric differs
            // from the last group's title and the first page differs from the page where the
            // current group started; articles with no first page never open one. For example, A on
            // page 2 then B on page 2 puts B into group A, while B on page 3 opens a new group.
            if ( ( titles.size() == 0 ||
                ( ! titles.get(titles.size() - 1).equals(groupTitle) && currentGroupPage != articleFirstPage) ) &&
                    articleFirstPage != -1 ) {

                currentGroupTitle = groupTitle;
                currentGroupPage  = articleFirstPage;

                titles.add(currentGroupTitle);
                this.groups.add(new ArrayList<Article2>());
                this.groupPages.add(currentGroupPage);
            }

            // Articles seen before any group opens, such as leading ones with no pages, are left
            // out of every group; later ones with no pages join the current group.
            if ( ! this.groups.isEmpty() ) {
                this.groups.get(this.groups.size() - 1).add(article);
            }
        }

        PdfReader currentReader = PdfReader.getCurrentReader();

        if (currentReader != null && currentReader.getMaterial() != null) {

            int numberOfPages   = currentReader.getMaterial().getPages().length;
            int numberOfGroups  = this.groupPages.size();

            // Walks page numbers from 1 up to numberOfPages - 1 and steps to the next group when
            // its start page is reached, so pages before the first group map to group 0. The index
            // advances at most one group per page, so a group whose start page is below the
            // previous group's is never reached.
            for ( int p = 1 ; p < numberOfPages ; p++ ) {

                if ( currentGroupIndex < numberOfGroups - 1 && this.groupPages.get(currentGroupIndex + 1) == p ) {
                    currentGroupIndex++;
                }

                int groupIndex = Math.max(0, currentGroupIndex);

                this.groupIndexByPage.put(p, groupIndex);
            }

            // Titles are published only in this branch, so without a current reader that has
            // material, getGroupTitles stays empty while groups is still filled.
            this.groupTitles = titles;
        }
    }

    public int groupIndexOf(Article2 article) {
        int index = 0;

        for (List<Article2> group : this.groups) {

            if(group.contains(article))
                return index;

            index++;
        }

        return -1;
    }

    public Article2[] getArticlesForPage(Page2 page) {
        // Page indexes are zero-based, while the map is keyed by one-based page numbers.
        return getArticlesForPage(page.getIndex() + 1);
    }

    public Article2[] getArticlesForPage(int page) {

        List<Article2> articles = this.articlesByPage.get(page);

        if ( articles == null ) {
            return new Article2[0];
        }
        else {
            return articles.toArray(new Article2[articles.size()]);
        }
    }

    public Article2 getArticleForEntry(PageBox box) {

        // Only boxes of type "article" are matched, by comparing their HTML5 Uri with each
        // article's resolved file Uri.
        if (!"article".equals(box.getType())) {
            return null;
        }

        for (Article2 article : this.articles) {

            if (article.getUri().equals(box.getHtml5Uri())) {
                return article;
            }
        }

        return null;
    }

    @Nullable
    public Article2 getArticleByKey(@NonNull String key)
    {
        for (Article2 article : this.articles)
        {
            if (article.getArticleKey().equals(key))
                return article;
        }

        return null;
    }

    @NonNull
    public Article2[] getArticles() {
        return this.articles.toArray(new Article2[this.articles.size()]);
    }

    /**
     * Returns the live list, so changes made by callers alter the index.
     */
    public List<List<Article2>> getGroups() {
        return this.groups;
    }

    public Map<String, Object> getSummary() {
        return this.summary;
    }

    @NonNull
    public List<String> getGroupTitles() {
        return groupTitles;
    }

    /**
     * Built from the path alone, with no scheme; Article2 reads its path back to resolve hrefs.
     */
    public Uri getSummaryUri()
    {
        return Uri.parse(this.product.getUri().getPath() + "/summary");
    }

    public boolean hasArticles() {
        return this.articles.size() > 0;
    }
}
