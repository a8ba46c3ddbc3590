/*
 * Builds a white page frame that holds a transparent content layer of fixed height and, while the
 * reader is open, a toolbar on top of it. When the measured size changes, the frame measures the
 * toolbar first and then shifts the content layer by a third of the gap between the fixed height
 * and the real height. The content layer creates its thumbnail strip, and a section bar if the
 * summary has group titles, on its first measure with a positive size. It stacks them below the
 * toolbar's measured height. Page events go through dispatchPageEvent into the content layer,
 * which updates the strip and the bar's highlight.
 */
package com.evdarix.lib.pdfreader.ui.pages;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.material.Page2;
import com.evdarix.lib.pdfreader.ui.toolbar.ReaderToolbar;

public class PageContainer extends FrameLayout {

    /**
     * Null, or closed, disables all custom sizing; the frame then measures like a plain
     * FrameLayout.
     */
    @Nullable
    private final PdfReader reader;
    @NonNull
    private final PageContent content;
    @Nullable
    private final ReaderToolbar pageView;

    /**
     * Height in pixels given to the content layer; the outline's height is derived from it.
     */
    private int fixedHeight;
    /**
     * Last measured spec sizes; start at zero, so the first measure with any positive size counts
     * as a change.
     */
    private int lastWidth;
    private int lastHeight;

    public PageContainer(@NonNull Context context, @Nullable PdfReader reader, int fixedHeight) {
        super(context);
        this.reader = reader;
        this.fixedHeight = fixedHeight;

        content = new PageContent(context);
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fixedHeight));
        addView(content);

        setBackgroundColor(Color.WHITE);
        content.setBackgroundColor(Color.TRANSPARENT);

        if (reader != null && !reader.isClosed()) {
            pageView = new ReaderToolbar(getContext(), reader);
            pageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(pageView);
        } else {
            pageView = null;
        }

    }


    /**
     * layoutChildren must run before super.onMeasure, because the content layer reads the
     * toolbar's measured height while it is being measured. If the size is unchanged, the toolbar
     * keeps its height from the previous pass.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (reader != null && !reader.isClosed()) {
            final int newWidth = MeasureSpec.getSize(widthMeasureSpec);
            final int newHeight = MeasureSpec.getSize(heightMeasureSpec);
            if (newWidth != lastWidth || newHeight != lastHeight) {
                lastWidth = newWidth;
                lastHeight = newHeight;
                layoutChildren(widthMeasureSpec, heightMeasureSpec);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    /**
     * Example: fixedHeight 900 and lastHeight 600 give setY(-99.9), so the content moves up. A
     * real height above fixedHeight gives a positive value, which moves the content down.
     */
    public void layoutChildren(int widthMeasureSpec, int heightMeasureSpec) {
        if (pageView != null) {
            measureChild(pageView, widthMeasureSpec, heightMeasureSpec);
        }
        // Shift the content up by a third of the height difference.
        content.setY(-((float) (fixedHeight - lastHeight) * 0.333f));
    }

    /**
     * The content of this page, that is the container of our contextual UI.
     */
    public class PageContent extends FrameLayout {

        /**
         * The outline UI.
         */
        @Nullable private ThumbnailStrip outline;
        /**
         * Created only when sections are enabled and the summary has at least one group title;
         * otherwise the outline sits right below the toolbar.
         */
        @Nullable private SectionBar sectionBar;

        public PageContent(@NonNull Context context) {
            super(context);
        }

        /**
         * Runs only from onMeasure after the reader check, so reader is not null here.
         */
        private void createViews() {
            outline = new ThumbnailStrip(getContext(), reader);
            outline.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(outline);
            if (reader != null && reader.getConfiguration().areSectionsEnabled() && reader.getSummary() != null && reader.getSummary().getGroupTitles().size() > 0) {
                sectionBar = new SectionBar(getContext(), reader);
                addView(sectionBar);
            }
        }

        /**
         * Example: toolbar 120, itemHeight 144. The bar goes at y=121 and contentTop becomes 263.
         * The outline goes at y=264 with height 900-264=636, so it overlaps the bar's bottom
         * pixel.
         */
        private void layoutViews() {
            // Start below the page view.
            int contentTop = 0;

            if (pageView != null) {
                contentTop += pageView.getMeasuredHeight();
            }
            // Layout the section bar.
            if (sectionBar != null) {
                sectionBar.setY(contentTop + 1f);
                sectionBar.getLayoutParams().height = sectionBar.itemHeight;
                // Increase the top margin for the following element.
                contentTop += sectionBar.getLayoutParams().height - 1;
            }
            // Layout the outline.
            if (outline != null) {
                outline.setY(contentTop + 1f);
                outline.getLayoutParams().height = fixedHeight - contentTop - 1;
            }
        }

        /**
         * Views are created once, on the first pass where both spec sizes are positive. Later
         * passes only reposition them.
         */
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (reader == null || reader.isClosed()) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            final int height = MeasureSpec.getSize(heightMeasureSpec);
            if (width > 0 && height > 0) {
                if (outline == null) {
                    createViews();
                }
                layoutViews();
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        /**
         * Does nothing until the first sized measure has created the views.
         */
        public void onPageEvent(Page2 page) {
            if (outline == null) {
                return;
            }
            outline.updatePage(page);
            if (sectionBar == null) {
                return;
            }
            sectionBar.scrollToCurrentArticle();
        }
    }

    public void dispatchPageEvent(Page2 page) {
        content.onPageEvent(page);
    }
}
