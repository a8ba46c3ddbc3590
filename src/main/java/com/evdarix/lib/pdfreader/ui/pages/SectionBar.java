/*
 * Shows the summary's group titles as a horizontal, scrollable row of fixed height, and highlights
 * the group that holds the reader's current first page. The list and its adapter are built on the
 * first measure; each size change then refreshes every item's highlight and scrolls to the current
 * group. Each item, when tapped, opens the lowest first page among that group's articles. Every
 * created holder is kept in a shared list, so highlights can be refreshed without going through
 * the adapter.
 */
package com.evdarix.lib.pdfreader.ui.pages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.articles.Article2;
import com.evdarix.lib.pdfreader.articles.ArticleIndex;
import com.evdarix.lib.pdfreader.runtime.DisplayUtils;
import com.evdarix.lib.pdfreader.runtime.HolderList;

import java.util.List;

/**
 * Horizontal bar listing the sections of the summary.
 */
public class SectionBar extends FrameLayout {

    /**
     * 48dp rounded to pixels, e.g. 126 at density 2.625. It is read while the field initializes,
     * so it depends only on display metrics.
     */
    final public int itemHeight = computeItemHeight();
    @NonNull private final static String TAG = "b";

    @NonNull private final PdfReader reader;
    /**
     * Every holder the adapter creates is added here. The list is walked to refresh highlights on
     * the rows the adapter has created.
     */
    @NonNull private final HolderList<SectionHolder> holders;
    @Nullable
    private RecyclerView recyclerView;
    private int lastWidth;
    private int lastHeight;

    public SectionBar(@NonNull Context context, @NonNull PdfReader reader) {
        super(context);
        this.reader = reader;
        holders = new HolderList<>();
    }

    static public int computeItemHeight() {
        float density = DisplayUtils.getDisplayMetrics().density;
        return Math.round(density * 48);
    }

    private void updateItems() {
        for (SectionHolder holder : holders) {
            holder.getItem().updateSelection();
        }
        scrollToCurrentArticle();
    }

    /**
     * Width follows the spec, but the height is always forced to itemHeight, whatever the parent
     * offers.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (recyclerView != null && reader.isClosed()) {
            // Avoid calling adapter when reader is being closed.
            recyclerView.setAdapter(null);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final int newWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int newHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (newWidth != lastWidth || newHeight != lastHeight) {
            lastWidth = newWidth;
            lastHeight = newHeight;
            if (recyclerView == null) {
                setupRecyclerView();
            }
            updateItems();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(newWidth, itemHeight);
    }

    /**
     * The summary is read once here; later changes to reader.getSummary() are not seen by the
     * adapter.
     */
    private void setupRecyclerView() {
        final ArticleIndex summary = reader.getSummary();
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        addView(recyclerView);

        recyclerView.setAdapter(new RecyclerView.Adapter() {

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Positions past the title count are skipped, which leaves that item unbound.
                if (summary != null && summary.getGroupTitles().size() > position) {
                    ((SectionHolder) holder).getItem().bind(summary.getGroupTitles().get(position), position);
                }
            }
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                SectionHolder holder = new SectionHolder(new SectionItem(getContext()));
                holders.add(holder);
                return holder;
            }

            @Override
            public int getItemCount() {
                return summary != null ? summary.getGroupTitles().size() : 0;
            }
        });
    }

    /**
     * Highlights are refreshed even when the activity, view or summary is missing; only the scroll
     * needs them. A group index of -1, or no list yet, means no scroll.
     */
    public void scrollToCurrentArticle() {
        for (SectionHolder holder : holders) {
            holder.getItem().updateSelection();
            holder.getItem().requestLayout();
        }
        if (reader.getActivity() == null || reader.getActivity().getReaderView() == null || reader.getSummary() == null) {
            return;
        }

        // Scroll to article that contains the first page.
        Article2 article = reader.getActivity().getReaderView().getBestArticleForCurrentFirstPage();
        int index = reader.getSummary().groupIndexOf(article);
        if (recyclerView != null && index != -1)
            recyclerView.smoothScrollToPosition(index);
    }

    public class SectionItem extends FrameLayout implements View.OnClickListener {

        /**
         * Position in the summary's groups; bind sets it, and both the highlight and click lookups
         * use it.
         */
        private int index;
        @Nullable
        private String title;
        @NonNull
        private TextView label;

        public SectionItem(@NonNull Context context) {
            super(context);

            // 10dp, used as the item's left padding and as the label's left and right padding.
            int docMarginLR = Math.round(DisplayUtils.getDisplayMetrics().density * 10);
            setPadding(docMarginLR, 0, 0, 0);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            label = new TextView(context);
            label.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            label.setGravity(Gravity.CENTER);
            label.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            label.setText("");
            label.setTextSize(16);
            label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            label.setTextColor(reader.getConfiguration().getDeselectedSectionTextColor(getContext()));
            label.setPadding(docMarginLR, 0, docMarginLR, 0);
            addView(label);

            setOnClickListener(this);
        }

        /**
         * Exactly one item matches the current group and gets the configured selected colors. The
         * others go back to a transparent background with the deselected text color.
         */
        public void updateSelection() {
            if (reader.getActivity() == null || reader.getActivity().getReaderView() == null || reader.getSummary() == null) {
                return;
            }

            // Highlight the section that contains the current first page.
            Article2 article = reader.getActivity().getReaderView().getBestArticleForCurrentFirstPage();

            int i = reader.getSummary().groupIndexOf(article);
            if (i == index) {
                label.setBackgroundColor(reader.getConfiguration().getSelectedSectionBackgroundColor());
                label.setTextColor(reader.getConfiguration().getSelectedSectionTextColor());
            } else {
                label.setBackgroundColor(Color.TRANSPARENT);
                label.setTextColor(reader.getConfiguration().getDeselectedSectionTextColor(getContext()));
            }
        }

        /**
         * Example: first pages 5, 3 and 8 give page 3, opened as getPageAt(2), since pages are
         * 1-based here. An empty group leaves page at -1, which the page > 0 check rejects.
         */
        @Override
        public void onClick(View v) {
            if (reader.getSummary() == null) {
                return;
            }
            int page = -1;
            List<Article2> s = reader.getSummary().getGroups().get(index);
            for (Article2 i : s) {
                if (page == -1 || i.getFirstPage() < page) {
                    page = i.getFirstPage();
                }
            }
            if (reader.getMaterial() != null && reader.getActivity() != null && page > 0 && page <= reader.getMaterial().getPages().length) {
                reader.getActivity().showPage(reader.getMaterial().getPageAt(page - 1), true);
            }
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (reader.isClosed()) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            final int newWidth = MeasureSpec.getSize(widthMeasureSpec);
            final int newHeight = MeasureSpec.getSize(heightMeasureSpec);
            if (newWidth > 0 && newHeight > 0) {
                updateSelection();
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        /**
         * The label shows the title in upper case. The index is set before updateSelection so the
         * highlight matches the new position.
         */
        public void bind(@NonNull String title, int index) {
            this.title = title;
            this.label.setText(title.toUpperCase());
            this.index = index;
            updateSelection();
        }

    }

    /**
     * Keeps the item typed as SectionItem, so callers avoid casting itemView.
     */
    public static class SectionHolder extends RecyclerView.ViewHolder {

        @NonNull private final SectionItem item;

        public SectionHolder(@NonNull SectionItem itemView) {
            super(itemView);
            item = itemView;
        }

        public SectionItem getItem() {
            return item;
        }
    }

}
