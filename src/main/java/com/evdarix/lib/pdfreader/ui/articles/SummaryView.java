/*
 * Builds a flat list of header rows and article rows from the reader's summary and shows it in a
 * vertical RecyclerView. The rows are grouped either by rubric or by each article's first page.
 * Items of kind 0 are headers drawn by PageItemView, and items of kind 1 are articles drawn by
 * SectionItemView. Each ListItem's position equals its index in items, and binding and scrolling
 * rely on this to look at neighbouring rows. The adapter keeps every section holder it creates, so
 * the highlight for the activity's current article can be refreshed on each measure pass and
 * before scrolling, without rebinding.
 */
package com.evdarix.lib.pdfreader.ui.articles;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.R;
import com.evdarix.lib.pdfreader.runtime.DisplayUtils;
import com.evdarix.lib.pdfreader.runtime.HolderList;
import com.evdarix.lib.pdfreader.material.Page2;
import com.evdarix.lib.pdfreader.articles.Article2;
import com.evdarix.lib.pdfreader.ui.PdfReaderActivity;
import com.evdarix.lib.pdfreader.ui.ReaderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static java.lang.Math.round;

public class SummaryView extends RecyclerView {

    @NonNull
    private static final String TAG = "a";

    @NonNull
    private final PdfReader reader;

    /**
     * Filled once by buildItems, in order, with each item's position set to items.size() at the
     * moment it is added.
     */
    @NonNull
    private final List<ListItem> items = new ArrayList<>();
    /**
     * Collects each section holder the adapter creates, so updateState can reach every article
     * row, whether or not it is on screen.
     */
    @NonNull
    private final HolderList<SectionViewHolder> holders = new HolderList<>();

    /**
     * False groups articles under rubric headers, and true groups them under page headers.
     */
    private boolean byPage;

    public SummaryView(@NonNull Context context, @NonNull PdfReader reader, boolean byPage) {
        super(context);

        this.reader = reader;
        this.byPage = byPage;
        setBackgroundColor(Color.WHITE);

        // Runs before the adapter is attached, so the first layout sees the full list.
        buildItems();

        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        Adapter adapter = new Adapter() {
            @Override
            public void onBindViewHolder(ViewHolder viewHolder, int i) {
                if (viewHolder instanceof PageViewHolder) {
                    PageViewHolder holder = (PageViewHolder) viewHolder;
                    holder.getItemView().bind(items.get(i));
                } else {
                    SectionViewHolder holder = (SectionViewHolder) viewHolder;
                    holder.getItemView().bind(items.get(i));
                }
            }

            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The view type is the item's kind, so 0 gives a header row and any other value
                // gives an article row.
                if (viewType == 0) {
                    return new PageViewHolder(new PageItemView(getContext()));
                } else {
                    SectionViewHolder holder = new SectionViewHolder(new SectionItemView(getContext()));
                    // Only article holders are registered, because header rows have no
                    // current-article highlight.
                    holders.add(holder);
                    return holder;
                }
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public int getItemViewType(int position) {
                return items.get(position).kind;
            }
        };

        setAdapter(adapter);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Once the reader is closed, the adapter is detached so no row binds against it, and
        // scrollToArticle then returns early because getAdapter() is null.
        if (reader.isClosed()) {
            setAdapter(null);
            super.onMeasure(widthSpec, heightSpec);
            return;
        }
        for (SectionViewHolder holder : holders) {
            holder.getItemView().updateState();
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    public void scrollToArticle(@NonNull Article2 article, boolean smooth) {
        if (getAdapter() == null) {
            return;
        }

        for (SectionViewHolder holder : holders) {
            holder.getItemView().updateState();
        }
        int index = findItemIndex(article);

        if (index == -1) {
            return;
        }
        // When the target is at or above the first fully visible row and is not row 0, the scroll
        // goes one row earlier so the row above stays in view. For example, with index 5 and first
        // fully visible row 7, the list scrolls to 4. If no row is fully visible, the position is
        // -1, so the else branch scrolls to the target itself.
        if (index <= ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition() && index > 0) {
            index--;
            if (smooth) {
                smoothScrollToPosition(index);
            } else {
                scrollToPosition(index);
            }
        } else {
            if (smooth) {
                smoothScrollToPosition(index);
            } else {
                scrollToPosition(index);
            }
        }
    }

    public void scrollToArticleSmoothly(@NonNull Article2 article) {
        scrollToArticle(article, true);
    }

    @IntRange(from = -1)
    private int findItemIndex(@NonNull Article2 article) {
        for (ListItem item : items) {
            // Only article rows are compared, and by article key, so the first article with an
            // equal key wins; its position doubles as its adapter index.
            if (item.payload != null && item.kind == 1) {
                Article2 itemArticle = (Article2) item.payload;
                if (itemArticle.getArticleKey().equals(article.getArticleKey())) {
                    return item.position;
                }
            }
        }
        return -1;
    }

    /**
     * Leaves items empty if there is no summary or it has no articles. In rubric mode, a header is
     * added when the rubric is non-empty and differs, ignoring case, from the last header. For
     * example, the rubrics "News", "news", "", "Sport" give the rows header, article, article,
     * article, header, article. In page mode, a header is added whenever an article's first page
     * differs from the previous article's, so a page that recurs later gets a second header.
     */
    private void buildItems() {
        Article2[] articles = null;
        if (reader.getSummary() != null) {
            articles = reader.getSummary().getArticles();
        }
        if (articles == null) {
            return;
        }

        int previousIndex = -1;
        String lastRubric = "";
        for (Article2 article : articles) {
            try {
                if (!byPage) {
                    if (!TextUtils.isEmpty(article.getRubric()) && !lastRubric.equalsIgnoreCase(article.getRubric())) {
                        lastRubric = article.getRubric();
                        items.add(new ListItem(items.size(), 0, lastRubric));
                    }
                } else {
                    int index = article.getFirstPage();
                    if (index != previousIndex) {
                        // the page index counts as seen even if the page header fails
                        previousIndex = index;
                        // pageAt may return null, and the header is still added; PageItemView.bind
                        // ignores a null payload.
                        Page2 page = pageAt(index);
                        items.add(new ListItem(items.size(), 0, page));
                    }
                }
                items.add(new ListItem(items.size(), 1, article));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Nullable
    private Page2 pageAt(int index) {
        return (reader.getMaterial() != null ? reader.getMaterial().getPageAt(index - 1) :
                null);
    }

    /**
     * Header row of fixed height; a tap on it opens the first article listed after it.
     */
    public class PageItemView extends FrameLayout implements OnClickListener {
        /**
         * 18dp in pixels. For example, at density 2 this is 36, and the title sits at x 36 and y
         * round(30.24) = 30.
         */
        private final int padding = round(DisplayUtils.getDisplayMetrics().density * 18.0f);
        @NonNull
        private final TextView titleView;
        @NonNull
        private final View separator;
        /**
         * Set on each bind; it stays null when no article follows the header, and then clicks do
         * nothing.
         */
        @Nullable
        private Article2 nextArticle;
        private int width = -1;
        private int height = -1;

        public PageItemView(@NonNull Context context) {
            super(context);

            setBackgroundColor(Color.WHITE);

            titleView = new TextView(getContext());
            titleView.setTextSize(15.0f);
            titleView.setTextColor(Color.BLACK);
            titleView.setBackgroundColor(Color.TRANSPARENT);
            titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(titleView);

            separator = new View(getContext());
            separator.setBackgroundColor(0xffdddddd);
            separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            addView(separator);

            setOnClickListener(this);
        }

        public void bind(@NonNull ListItem item) {
            if (reader.isClosed() || item.payload == null) {
                return;
            }

            if (item.payload instanceof Page2) {
                setPage((Page2) item.payload);
            } else {
                // A payload that is not a Page2 is taken to be the rubric String added by
                // buildItems.
                setTitleText((String) item.payload);
            }

            nextArticle = null;

            // Scans forward from the row after this header, using position as the index. For
            // example, a header at 3 followed by an article at 4 takes item 4; a header at the end
            // of the list leaves nextArticle null.
            for (int i = item.position + 1; i < items.size(); i++) {
                ListItem nextItem = items.get(i);
                if (nextItem.kind == 1) {
                    nextArticle = (Article2) nextItem.payload;
                    break;
                }
            }
        }

        @Override
        public void onClick(View v) {
            PdfReaderActivity activity = reader.getActivity();
            if (nextArticle == null || activity == null) {
                return;
            }

            // Tablets also get the bars shown, and the boolean passed to showArticleOption differs
            // between tablets and other devices.
            if (DisplayUtils.isTablet(activity)) {
                activity.showArticleOption(nextArticle, false);
                activity.showBars();
            } else {
                activity.showArticleOption(nextArticle, true);
            }
        }

        @Override
        public void onMeasure(int widthSpec, int heightSpec) {
            if (reader.isClosed()) {
                super.onMeasure(widthSpec, heightSpec);
                return;
            }

            width = MeasureSpec.getSize(widthSpec);
            titleView.getLayoutParams().width = width - padding * 2;
            // The height is fixed to DEFAULT_HEADER_HEIGHT whatever the title's length, and the
            // separator goes on its last pixel row.
            height = ReaderView.DEFAULT_HEADER_HEIGHT;

            titleView.setX(padding);
            titleView.setY(round(padding * .84f));
            separator.setY(height - 1);

            super.onMeasure(widthSpec, heightSpec);

            // Replaces whatever size super.onMeasure computed with the fixed width and height.
            setMeasuredDimension(width, height);
        }

        public void setTitleText(@NonNull String title) {
            this.titleView.setText(title);
            width = -1;
        }

        public void setPage(@NonNull Page2 page) {
            titleView.setText(String.format((Locale) null, "%s %s", this.getContext().getString(R.string.reader_legacy_page), page.getSubtitle()));
            width = -1;
        }
    }

    /**
     * Article row. Its height follows the wrapped title, and its background marks whether it is
     * the activity's current article.
     */
    public class SectionItemView extends FrameLayout implements OnClickListener {
        /**
         * Despite its name, horizontalPadding also sets the top and bottom margins in onMeasure;
         * verticalPadding only sizes the top shadow's height.
         */
        private final int horizontalPadding = round(DisplayUtils.getDisplayMetrics().density * 15.0f);
        private final int verticalPadding = round(DisplayUtils.getDisplayMetrics().density * 5.0f);
        @NonNull
        private final TextView titleView;
        @NonNull
        private final View separator;
        @NonNull
        private final View sideLine;
        @NonNull
        private final View topShadow;
        private int measuredWidth = -1;
        private int measuredHeight = -1;
        /**
         * True when the next row is another article, so the separator is inset on both sides. It
         * is full width before a header and hidden on the last row.
         */
        private boolean indented;
        @Nullable
        private Article2 article;

        public SectionItemView(@NonNull Context context) {
            super(context);

            topShadow = new View(getContext());
            topShadow.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xffececec, 0xfffafafa}));
            topShadow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, verticalPadding));
            addView(topShadow);

            titleView = new TextView(getContext());
            titleView.setTextSize(13.0f);
            titleView.setBackgroundColor(Color.TRANSPARENT);
            titleView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            titleView.setLineSpacing(0.0f, 1.1f);
            titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(titleView);

            separator = new View(getContext());
            separator.setBackgroundColor(0xffdddddd);
            separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            addView(separator);

            sideLine = new View(getContext());
            sideLine.setBackgroundColor(0xffececec);
            sideLine.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(sideLine);

            setOnClickListener(this);
        }

        public void bind(@NonNull ListItem item) {
            if (reader.isClosed()) {
                return;
            }
            if (item.payload != null) {
                setArticle((Article2) item.payload);

                // The shadow shows only on an article directly below a header row.
                if (item.position > 0 && items.get(item.position - 1).kind == 0) {
                    topShadow.setVisibility(VISIBLE);
                } else {
                    topShadow.setVisibility(INVISIBLE);
                }

                if (item.position < items.size() - 1) {
                    separator.setVisibility(VISIBLE);
                    indented = items.get(item.position + 1).kind != 0;
                } else {
                    separator.setVisibility(INVISIBLE);
                    indented = false;
                }

                // Recolours right after binding, because a recycled view may still carry the
                // highlight of its previous article.
                updateState();
            }
        }

        @Override
        public void onClick(View v) {
            PdfReaderActivity activity = reader.getActivity();
            if (activity == null) {
                return;
            }

            if (DisplayUtils.isTablet(activity)) {
                activity.showArticleOption(article, false);
                activity.showBars();
            } else {
                activity.showArticleOption(article, true);
            }
        }

        @Override
        public void onMeasure(int widthSpec, int heightSpec) {
            if (reader.isClosed()) {
                super.onMeasure(widthSpec, heightSpec);
                return;
            }

            measuredWidth = MeasureSpec.getSize(widthSpec);
            titleView.getLayoutParams().width = measuredWidth - horizontalPadding * 2;
            // The title is measured with its layout width set to the row width minus both
            // paddings, so its height reflects the wrapped text.
            measureChild(titleView, widthSpec, heightSpec);
            // For example, at density 2 with a title 40px tall, horizontalPadding is 30 and the
            // row is 100px high, with the separator at y 99 and the side line at x width - 1.
            measuredHeight = horizontalPadding * 2 + titleView.getMeasuredHeight();

            titleView.setX(horizontalPadding);
            titleView.setY(horizontalPadding);
            if (indented) {
                separator.getLayoutParams().width = measuredWidth - horizontalPadding * 2;
                separator.setX(horizontalPadding);
            } else {
                separator.getLayoutParams().width = measuredWidth;
                separator.setX(0.0f);
            }
            separator.setY(measuredHeight - 1);
            sideLine.setX(measuredWidth - 1);
            sideLine.getLayoutParams().height = measuredHeight;

            // Lays out the children with the updated params, then the row's own size is overridden
            // with the computed values.
            super.onMeasure(widthSpec, heightSpec);

            setMeasuredDimension(measuredWidth, measuredHeight);
        }

        /**
         * Highlights this row when its article key equals the current article's key. The shadow
         * gradient is recoloured so its lower end matches the row background; this relies on the
         * GradientDrawable set in the constructor.
         */
        public void updateState() {
            if (reader.isClosed() || reader.getActivity() == null) {
                return;
            }

            Article2 article2 = reader.getActivity().getCurrentArticle();
            if (this.article != null && article2 != null && article2.getArticleKey().equals(this.article.getArticleKey())) {
                setBackgroundColor(0xffdfdfdf);
                titleView.setTextColor(0xff666666);
                ((GradientDrawable) topShadow.getBackground()).setColors(new int[]{0xffcccccc, 0xffdfdfdf});
            } else {
                setBackgroundColor(0xfffafafa);
                titleView.setTextColor(0xff888888);
                ((GradientDrawable) topShadow.getBackground()).setColors(new int[]{0xffececec, 0xfffafafa});
            }
        }

        /**
         * Resets measuredWidth to -1; onMeasure reassigns it on the next pass.
         */
        public void setArticle(@NonNull Article2 article) {
            this.article = article;
            titleView.setText(article.getTitle());
            measuredWidth = -1;
        }
    }

    /**
     * Keeps the row as a PageItemView so bind can be called without a cast.
     */
    public static class PageViewHolder extends ViewHolder {
        @NonNull
        private final PageItemView itemView;

        public PageViewHolder(@NonNull PageItemView itemView) {
            super(itemView);

            this.itemView = itemView;
        }

        public PageItemView getItemView() {
            return itemView;
        }
    }

    public static class SectionViewHolder extends ViewHolder {

        private SectionItemView itemView;

        public SectionViewHolder(@NonNull SectionItemView itemView) {
            super(itemView);

            this.itemView = itemView;
        }

        public SectionItemView getItemView() {
            return itemView;
        }
    }

    /**
     * Kind 0 is a header whose payload is a Page2, a rubric String or null. Kind 1 is an article
     * whose payload is an Article2. Position always equals the item's index in items.
     */
    public static class ListItem {
        @Nullable
        public Object payload;
        public int kind;
        public int position;

        public ListItem(int position, int kind, @Nullable Object payload) {
            this.kind = kind;
            this.payload = payload;
            this.position = position;
        }
    }
}
