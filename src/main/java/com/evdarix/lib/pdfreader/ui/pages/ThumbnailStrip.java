/*
 * Shows a horizontal strip of page thumbnails for the reader's document. One fixed cover thumbnail
 * sits beside a horizontally scrolling RecyclerView that holds the remaining pages. Views are
 * built on the first measure with a changed size, and each later size change re-lays out both
 * children and every created thumbnail, then re-syncs with the activity's current page. updatePage
 * refreshes the selection borders and scrolls the list toward the current page. Each PageThumbnail
 * loads its bitmap through Glide behind a placeholder and retries up to three times when a load
 * fails.
 */
package com.evdarix.lib.pdfreader.ui.pages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.drawable.PlaceholderDrawable;
import com.evdarix.lib.pdfreader.runtime.DisplayUtils;
import com.evdarix.lib.pdfreader.runtime.HolderList;
import com.evdarix.lib.pdfreader.material.Material;
import com.evdarix.lib.pdfreader.material.Page2;

public class ThumbnailStrip extends FrameLayout {
    @NonNull
    private static final String TAG = "c";
    /**
     * Holders are appended as the adapter creates them, so layoutChildren and updatePage can reach
     * every thumbnail view made so far, whether or not it is currently attached.
     */
    @NonNull
    private final HolderList<ThumbnailHolder> holders;
    @Nullable
    private final PdfReader reader;
    /**
     * Two density-independent pixels, rounded; at density 2.75 that is 5.5, which rounds to 6 px.
     */
    private final int spacing;
    /**
     * Last measured size, zero until the first measure; layoutContents reads height to size every
     * thumbnail.
     */
    private int width;
    private int height;
    @Nullable
    private PageThumbnail coverView;
    @Nullable
    private RecyclerView pageList;

    public ThumbnailStrip(@NonNull Context context, @Nullable PdfReader reader) {
        super(context);
        this.spacing = Math.round(DisplayUtils.getDisplayMetrics().density * 2F);
        this.holders = new HolderList<>();
        this.reader = reader;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once the list exists but the document is gone or closed, detaching the adapter stops
        // further binding of pages.
        if (pageList != null && (reader == null || reader.isClosed())) {
            pageList.setAdapter(null);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Layout work runs only when the size changes, because the thumbnail geometry depends only
        // on the strip height and width.
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            // buildViews can return without creating anything (no reader or no material), leaving
            // pageList null so a later size change tries again.
            if (pageList == null) {
                buildViews();
                layoutChildren(widthMeasureSpec, heightMeasureSpec);
            }
            layoutChildren(widthMeasureSpec, heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void buildViews() {
        if (reader != null) {
            Material doc = reader.getMaterial();
            if (doc == null) {
                return;
            }
            coverView = new PageThumbnail(getContext());
            // The cover is page 0, or the last page when the document is reversed, so that page
            // never appears in the scrolling list.
            coverView.setPage(doc.getPageAt(doc.isReversed() ? doc.getPages().length - 1 : 0));

            pageList = new RecyclerView(getContext());
            pageList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            pageList.setAdapter(new RecyclerView.Adapter<ThumbnailHolder>() {

                @Override
                @NonNull
                public ThumbnailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    ThumbnailHolder holder = new ThumbnailHolder(new PageThumbnail(getContext()));
                    holders.add(holder);
                    return holder;
                }

                @Override
                public int getItemCount() {
                    // The cover page is left out, so a 10-page document gives 9 list items.
                    return doc.getPages().length - 1;
                }

                @Override
                public void onBindViewHolder(@NonNull ThumbnailHolder holder, int position) {
                    // Position p maps to page p+1 normally (skipping cover page 0), or to page p
                    // when reversed (skipping the last page); with 10 pages reversed, positions
                    // 0..8 show pages 0..8.
                    holder.getView().setPage(doc.getPageAt(position + (doc.isReversed() ? 0 : 1)));
                }
            });

            // The list is added first so the cover, added later, draws above it where the two
            // overlap.
            addView(pageList);
            addView(coverView);
        }
    }

    /**
     * Sizes and places the two children inside the strip, then re-lays out every existing
     * thumbnail and refreshes the selection.
     */
    private void layoutChildren(int widthMeasureSpec, int heightMeasureSpec) {
        if (coverView != null) {
            measureChild(coverView, widthMeasureSpec, heightMeasureSpec);
        }
        if (pageList != null) {
            // -1 is MATCH_PARENT, so the list takes the full strip height.
            pageList.getLayoutParams().height = -1;
            if (coverView != null && reader != null) {
                Material doc = reader.getMaterial();
                // Reversed: the list sits on the left and the cover after it; with width 1080,
                // cover width 200 and spacing 6, the list is 874 wide and the cover sits at x=874.
                if (doc != null && doc.isReversed()) {
                    pageList.getLayoutParams().width = width - coverView.getLayoutParams().width - this.spacing;
                    pageList.setX(0);
                    coverView.setX(pageList.getLayoutParams().width);
                } else {
                    // Not reversed: the width is taken from the list's x as it stands before this
                    // call's setX, then the list is shifted to start one spacing before the
                    // cover's right edge.
                    pageList.getLayoutParams().width = width - Math.round(pageList.getX());
                    pageList.setX(coverView.getLayoutParams().width - spacing);
                }
            }
        }

        // Each thumbnail's width depends on the strip height, so all of them are recomputed after
        // a size change.
        for (ThumbnailHolder holder : holders) {
            holder.getView().layoutContents();
        }

        if (reader != null && reader.getActivity() != null) {
            Page2 selectedPage = reader.getActivity().getCurrentPage();
            if (selectedPage != null) {
                updatePage(selectedPage);
            }
        }
    }

    /**
     * Repaints the selection borders and scrolls the list so the thumbnail for the given page
     * comes into view.
     */
    public void updatePage(@NonNull Page2 selectedPage) {
        if (pageList == null || pageList.getAdapter() == null || coverView == null || reader == null || reader.getMaterial() == null) {
            return;
        }

        int currentPosition = selectedPage.getIndex();

        coverView.updateBorder();
        coverView.requestLayout();

        for (ThumbnailHolder holder : holders) {
            holder.getView().updateBorder();
            holder.getView().requestLayout();
        }

        // Converts a page index to a list position, since page 0 is the cover: in single-page mode
        // index i becomes i-1, clamped at 0.
        if (!reader.getConfiguration().isDoublePage()) {
            if (currentPosition > 0) {
                currentPosition--;
            } else {
                currentPosition = 0;
            }
        } else {
            if (currentPosition > 1) {
                // Double-page mode with 10 pages: index 5 (odd) becomes 4, index 4 becomes 2, and
                // index 9 (the last page) becomes 8; indices 0 and 1 become 0.
                currentPosition = (currentPosition == reader.getMaterial().getPages().length - 1 || currentPosition % 2 == 1 ? currentPosition - 1 : currentPosition - 2);
            } else {
                currentPosition = 0;
            }
        }

        // When no item is fully visible this is -1, which takes the forward branch.
        int firstPosition = ((LinearLayoutManager) pageList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        if (firstPosition < currentPosition) {
            // Scrolling forward targets one item past the wanted one, capped at the page count
            // minus one, so the item after the current page is brought into view as well.
            pageList.smoothScrollToPosition(Math.min(reader.getMaterial().getPages().length - 1, currentPosition + 1));
        } else {
            pageList.smoothScrollToPosition(currentPosition);
        }
    }

    /**
     * One thumbnail cell: a border view behind the page image, with a label underneath. Clicking
     * the cell asks the activity to show the cell's page.
     */
    public class PageThumbnail extends FrameLayout implements OnClickListener {

        @NonNull
        private final View border;
        @NonNull
        private final ImageView image;
        @NonNull
        private final TextView label;
        /**
         * Padding is 8 dp and the label band is 24 dp, both rounded to pixels.
         */
        private final int padding;
        private final int labelHeight;
        @Nullable
        private Page2 page;
        @Nullable
        private SimpleTarget<Bitmap> imageTarget;
        /**
         * Starting at -1 ensures the first measure always runs layoutContents.
         */
        private int lastWidth;
        private int lastHeight;
        /**
         * Remaining reload attempts for the current page; setPage resets the count to 3.
         */
        private int retries;

        public PageThumbnail(@NonNull Context context) {
            super(context);
            this.padding = Math.round(DisplayUtils.getDisplayMetrics().density * 8F);
            this.labelHeight = Math.round(DisplayUtils.getDisplayMetrics().density * 24F);
            this.lastWidth = -1;
            this.lastHeight = -1;
            this.retries = 3;

            setBackgroundColor(Color.TRANSPARENT);
            // The MATCH_PARENT width is replaced by a computed width once layoutContents runs.
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            border = new View(getContext());
            border.setBackgroundColor(0xFFDDDDDD);
            border.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(border);

            image = new ImageView(getContext());
            // FIT_XY stretches the bitmap to fill the image's padded box, whatever the bitmap's
            // own aspect ratio.
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setBackgroundColor(Color.TRANSPARENT);
            addView(image);
            label = new TextView(getContext());
            label.setTextColor(Color.BLACK);
            label.setTypeface(Typeface.SANS_SERIF);
            label.setTextSize(10F);
            label.setTextAlignment(TEXT_ALIGNMENT_CENTER);

            addView(label);
            setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (reader != null && reader.getActivity() != null) {
                reader.getActivity().showPage(page, true);
            }
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Contents are recomputed only while the reader is open and only when the measured
            // size differs from the last one.
            if (reader != null && !reader.isClosed()) {
                int w = MeasureSpec.getSize(widthMeasureSpec);
                int h = MeasureSpec.getSize(heightMeasureSpec);
                if (w != lastWidth || h != lastHeight) {
                    lastWidth = w;
                    lastHeight = h;
                    layoutContents();
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        public void setPage(@Nullable Page2 page) {
            // The comparison is by identity, so binding the same page object again neither reloads
            // nor resets anything.
            if (page != this.page) {
                retries = 3;
                this.page = page;
                if (page != null) {
                    // A new target per page lets callbacks from an earlier request see that they
                    // no longer match the page shown.
                    this.imageTarget = new ThumbnailTarget(page);
                    // The placeholder carries the page's own dimensions, so the image box has the
                    // right proportions until the bitmap arrives.
                    this.image.setImageDrawable(new PlaceholderDrawable(-1, Math.round(this.page.getWidth()), Math.round(this.page.getHeight())));
                    Glide.with(getContext())
                            .asBitmap()
                            .load(this.page.getThumbUri())
                            .into(this.imageTarget);
                    this.layoutContents();
                }
            }
        }

        public void updateBorder() {
            if (reader != null && page != null && reader.getActivity() != null && reader.getActivity().getCurrentPage() != null) {
                int currentPosition = reader.getActivity().getCurrentPage().getIndex();

                // In double-page mode a page also counts as selected when it shares a spread with
                // the current page: odd index k pairs with k+1, even k with k-1; with current page
                // 4, both pages 3 and 4 are highlighted.
                if (currentPosition == page.getIndex() ||
                        (reader.getConfiguration().isDoublePage() &&
                                (((page.getIndex() % 2 == 1) && (currentPosition == page.getIndex() + 1)) ||
                                        (page.getIndex() % 2 == 0) && (currentPosition == page.getIndex() - 1)))) {
                    // Selected: the border covers the image's whole box, so the padding around the
                    // bitmap shows as a coloured frame.
                    border.setBackgroundColor(reader.getConfiguration().getSelectedPageBorderColor(getContext()));
                    border.setX(image.getX());
                    border.setY(image.getY());
                    border.getLayoutParams().width = image.getLayoutParams().width;
                    border.getLayoutParams().height = image.getLayoutParams().height;
                } else {
                    // Unselected: the border is inset to one pixel less than the padding, so only
                    // a 1-pixel grey line shows around the bitmap; with padding 6 it starts at
                    // image x+5 and is 10 narrower.
                    border.setBackgroundColor(0xFFCCCCCC);
                    border.setX(image.getX() + (image.getPaddingLeft() != 0 ? image.getPaddingLeft() - 1 : 0));
                    border.setY(image.getY() + image.getPaddingTop() - 1);
                    border.getLayoutParams().width = image.getLayoutParams().width - (image.getPaddingLeft() != 0 ? image.getPaddingLeft() - 1 : 0) - (image.getPaddingRight() != 0 ? image.getPaddingRight() - 1 : 0);
                    border.getLayoutParams().height = image.getLayoutParams().height - image.getPaddingTop() - image.getPaddingBottom() + 2;
                }
            }
        }

        public void layoutContents() {
            if (page == null) {
                return;
            }
            int horizontalTargetSpace = Math.round(DisplayUtils.getDisplayMetrics().density * 6F);
            int actualSpacing = spacing;

            // At density 2 with a strip height of 300: spacing 4, label 48 and padding 16 give
            // 228; a 600x800 page then gets a targetWidth of 171.
            int targetHeight = height - 2 * actualSpacing - labelHeight - padding;
            int targetWidth = Math.round(targetHeight * 1F * page.getWidth() / page.getHeight());

            image.setY(padding);
            image.getLayoutParams().height = targetHeight + 2 * actualSpacing;

            // Page 0 gets full padding on all sides and a cell width of margin plus image; in the
            // example above, 12 + 171 + 8 = 191.
            if (page.getIndex() == 0) {
                getLayoutParams().width = horizontalTargetSpace + targetWidth + 2 * actualSpacing;
                image.getLayoutParams().width = targetWidth + 2 * actualSpacing;
                image.setX(horizontalTargetSpace);
                image.setPadding(actualSpacing, actualSpacing, actualSpacing, actualSpacing);
            } else {

                // Page 1 gets an extra left gap of margin minus one plus spacing (11 + 4 = 15 at
                // density 2), and the last page gets one margin; page 1 wins if it is also last;
                // every other page gets none.
                int leftPadding = (page.getIndex() == 1 || (reader != null && reader.getMaterial() != null && page.getIndex() == reader.getMaterial().getPages().length - 1) ? (page.getIndex() == 1 ? (horizontalTargetSpace - 1) + actualSpacing : horizontalTargetSpace) : 0);

                if (reader != null && reader.getMaterial() != null && page.getIndex() == reader.getMaterial().getPages().length - 1) {
                    getLayoutParams().width = leftPadding + horizontalTargetSpace + targetWidth + 2 * actualSpacing;
                    image.getLayoutParams().width = targetWidth + 2 * actualSpacing;
                    image.setX(horizontalTargetSpace);
                    image.setPadding(actualSpacing, actualSpacing, actualSpacing, actualSpacing);
                } else {
                    // Middle pages get a single spacing of width instead of two.
                    getLayoutParams().width = leftPadding + horizontalTargetSpace + targetWidth + actualSpacing;
                    image.getLayoutParams().width = targetWidth + actualSpacing;

                    if (!reader.getConfiguration().isDoublePage()) {
                        image.setX(leftPadding + horizontalTargetSpace);
                        image.setPadding(actualSpacing, actualSpacing, actualSpacing, actualSpacing);
                    } else {
                        // In double-page mode odd pages drop their right padding and even pages
                        // drop their left padding and sit at x=0, so the two halves of a spread
                        // meet edge to edge.
                        if (page.getIndex() % 2 == 1) {
                            image.setX(leftPadding + horizontalTargetSpace);
                            image.setPadding(actualSpacing, actualSpacing, 0, actualSpacing);
                        } else {
                            image.setX(0);
                            image.setPadding(0, actualSpacing, actualSpacing, actualSpacing);
                        }
                    }
                }
            }

            if (reader != null) {
                // The label text comes from the configuration, given the page subtitle and the
                // 1-based page number.
                label.setText(reader.getConfiguration().getRailwayPageLabelForOriginalLabel(page.getSubtitle(), page.getIndex() + 1));
            }

            // The label is aligned with the image horizontally and placed 8 dp below the bitmap's
            // target height.
            label.setX(image.getX());
            label.setY(padding + targetHeight + Math.round(DisplayUtils.getDisplayMetrics().density * 8F));
            label.getLayoutParams().width = image.getLayoutParams().width;
            label.getLayoutParams().height = labelHeight - padding;

            // The border copies the image's final position and size, so it must be updated after
            // all image geometry is set.
            updateBorder();
        }

        // Shows the loaded thumbnail if the view still displays the requested page; retries on failure.
        private class ThumbnailTarget extends SimpleTarget<Bitmap> {
            @NonNull
            private final Page2 requestedPage;

            ThumbnailTarget(@NonNull Page2 requestedPage) {
                this.requestedPage = requestedPage;
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // The identity check drops a bitmap that arrives after the view has moved on to
                // another page.
                if (page == requestedPage) {
                    image.setImageDrawable(new BitmapDrawable(getResources(), resource));
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // The post-decrement allows three retries: the count goes 3, 2, 1, and a fourth
                // failure finds 0 and stops.
                if (page == requestedPage && retries-- > 0) {
                    if (reader != null) {
                        // The reader is asked to free memory before the next attempt.
                        reader.freeMemoryIfPossible();
                    }

                    // Posting to the main looper runs the retry on the UI thread one second later,
                    // where Glide's into() call must be made.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new RetryLoad(), 1000L);
                }

            }

            private class RetryLoad implements Runnable {

                @Override
                public void run() {
                    // The check is repeated at run time, since the view may have been rebound or
                    // the activity destroyed during the delay.
                    if (page == requestedPage && imageTarget != null && reader != null && reader.getActivity() != null && !reader.getActivity().isDestroyed()) {
                        Glide.with(getContext())
                                .asBitmap()
                                .load(page.getThumbUri())
                                .into(imageTarget);
                    }

                }
            }
        }
    }

    /**
     * Wraps one PageThumbnail so the adapter and the strip can reach it with its concrete type.
     */
    public static class ThumbnailHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final PageThumbnail view;

        public ThumbnailHolder(@NonNull PageThumbnail view) {
            super(view);
            this.view = view;
        }

        @NonNull
        public PageThumbnail getView() {
            return view;
        }
    }
}
