/*
 * Displays one page or a side-by-side pair of pages as a zoomable image, loading each page bitmap
 * through Glide once the view first gets a measured size. Until the bitmaps arrive, a white
 * placeholder sized like the final image is shown; when all needed bitmaps are ready, tiled zoom,
 * border and highlight renderers are stacked on top. The released flag is shared with the Glide
 * callbacks and delayed retries so nothing is applied after release(). hitTest maps a touch point
 * back to a page and a position normalized to that page, using the size recorded in onMeasure.
 */
package com.evdarix.lib.pdfreader.ui.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.drawable.PairBitmapDrawable;
import com.evdarix.lib.pdfreader.drawable.PlaceholderDrawable;
import com.evdarix.lib.pdfreader.runtime.DisplayUtils;
import com.evdarix.lib.pdfreader.core.pool.Releasable;
import com.evdarix.lib.pdfreader.material.Page2;
import com.evdarix.lib.pdfreader.pagebox.PageBox;
import com.evdarix.lib.pdfreader.ui.highlight.HighlightRenderer;
import com.evdarix.lib.pdfreader.ui.highlight.PageBorderDrawable;
import com.evdarix.lib.pdfreader.ui.highlight.tiled.ScaleUtils;
import com.evdarix.lib.pdfreader.ui.highlight.tiled.TiledZoomRenderer;
import com.evdarix.lib.pdfreader.ui.zoom.view.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

public class PageView extends ZoomImageView implements Releasable {

    @NonNull
    private static final String LOG_TAG = "a";
    /**
     * Measured size in pixels; -1 until the first measure pass with a positive size, which also
     * starts loadPages(). hitTest divides by these values.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;
    /**
     * Set once by release(); every Glide callback and retry checks it so no bitmap or renderer is
     * applied to a released view.
     */
    private boolean released = false;
    /**
     * Retry budget shared by both page loads, so failures of either page draw on the same three
     * attempts.
     */
    private int retries = 3;
    /**
     * Glide targets kept so release() can clear them and delayed retries can reload into the same
     * target; set to null on release.
     */
    @Nullable
    private SimpleTarget<Bitmap> firstTarget, secondTarget;
    /**
     * Bitmaps of a two-page view held until both have arrived, then combined by applyBitmaps().
     */
    @Nullable
    private Bitmap firstBitmap, secondBitmap;
    @NonNull
    private final PdfReader reader;
    @Nullable
    private final Page2 firstPage, secondPage;
    /**
     * One highlight per page box, built in buildPageItems(); stays null when the matching page is
     * null.
     */
    @Nullable
    private List<HighlightRenderer.Highlight> firstItems, secondItems;

    /**
     * Single-page view: delegates with secondPage null, so only the first page is loaded.
     */
    public PageView(@NonNull Context context, @NonNull PdfReader reader, @NonNull Page2 page) {
        this(context, reader, page, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Views owned by a reader that is no longer the current one draw only the base image.
        if (PdfReader.getCurrentReader() != reader) {
            return;
        }

        // The article highlight is drawn after super.onDraw so it sits above the page image and
        // its renderers.
        if (this.isCurrentPage() && reader.getReaderView() != null) {
            reader.getReaderView().drawArticleHighlight(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Skips size tracking and loading entirely when this reader is not current.
        if (PdfReader.getCurrentReader() != reader) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Only the first measure with a positive size records the size and starts loading; later
        // measures never reload because viewWidth and viewHeight stay set. The size is stored
        // before loadPages() so hitTest can use it.
        if ((this.viewWidth == -1 || this.viewHeight == -1)
                && (width > 0 && height > 0)) {
            this.viewWidth = width;
            this.viewHeight = height;

            loadPages();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public PageView(@NonNull Context context, @NonNull PdfReader reader, @Nullable Page2 firstPage, @Nullable Page2 secondPage) {
        super(context);
        this.reader = reader;
        this.firstPage = firstPage;
        this.secondPage = secondPage;
    }

    /**
     * Converts each PageBox of a page into a HighlightRenderer.Highlight keyed by the box's
     * hashCode, carrying its rect, thumbnail, icon path, icon resource and icon bounds.
     */
    private void buildPageItems() {
        if (secondPage != null) {
            secondItems = new ArrayList<>();

            for (PageBox box : secondPage.getController().getBoxArray()) {
                secondItems.add(
                        new HighlightRenderer.Highlight(
                                getContext().getResources(),
                                box.hashCode(),
                                box.getBoxRect(),
                                box.getThumbnailPath(),
                                box.getIconPath(),
                                box.getIconRes(),
                                box.getIconBounds())
                );
            }
        }
        if (firstPage != null) {
            firstItems = new ArrayList<>();

            for (PageBox box : firstPage.getController().getBoxArray()) {
                firstItems.add(new HighlightRenderer.Highlight(
                                getContext().getResources(),
                                box.hashCode(),
                                box.getBoxRect(),
                                box.getThumbnailPath(),
                                box.getIconPath(),
                                box.getIconRes(),
                                box.getIconBounds()
                        )
                );
            }
        }
    }

    /**
     * Configures zoom limits, shows a white placeholder sized like the final image, then starts
     * asynchronous Glide loads whose callbacks finish the setup. It touches view state, so it runs
     * on the main thread; it is only called from onMeasure.
     */
    private void loadPages() {
        setMinimumScale(1f);
        setScaleType(ImageView.ScaleType.FIT_CENTER);

        setBackgroundColor(Color.BLACK);

        buildPageItems();

        // Tablets get a zoom factor of 5 and phones 4; the medium scale is 0.5 × (maximum − 1),
        // and the same factor is later passed to TiledZoomRenderer.
        if (DisplayUtils.isTablet(getContext())) {
            setMaximumScale(ScaleUtils.getScaleFactor(5));
            setMediumScale(0.5f * (ScaleUtils.getScaleFactor(5) - 1f));
        } else {
            setMaximumScale(ScaleUtils.getScaleFactor(4));
            setMediumScale(0.5f * (ScaleUtils.getScaleFactor(4) - 1f));
        }

        // With no page there is nothing to load, though the zoom settings above are still applied.
        if (firstPage == null && secondPage == null)
            return;

        // Single page: the placeholder takes that page's size rounded to whole pixels.
        if (firstPage == null || secondPage == null) {
            Page2 page = (firstPage == null) ? secondPage : firstPage;
            setImageDrawable(new PlaceholderDrawable(Color.WHITE, Math.round(page.getWidth()), Math.round(page.getHeight())));
        } else {
            // Example: first 600x800, second 500x1000; height1 < height2 so ratio is 1.25, the
            // first becomes 750x1000 and the placeholder is 1250x1000. Only height1 feeds the
            // placeholder, so the other branch scales width2 alone.
            float width1 = firstPage.getWidth();
            float height1 = firstPage.getHeight();
            float width2 = secondPage.getWidth();
            float height2 = secondPage.getHeight();
            // Scale the shorter page up to the height of the taller one
            if (height1 < height2) {
                float ratio = height2 / height1;
                width1 *= ratio;
                height1 *= ratio;
            } else if (height1 > height2) {
                width2 *= height1 / height2;
            }
            setImageDrawable(new PlaceholderDrawable(Color.WHITE, Math.round(width1 + width2), Math.round(height1)));
        }

        if (firstPage != null) {
            firstTarget = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                    if (released) {
                        return;
                    }
                    // Two-page view: the bitmap is stored and whichever callback finishes last
                    // calls applyBitmaps(); single-page view: the bitmap becomes the drawable
                    // directly and the renderers are added here.
                    if (secondPage != null) {
                        firstBitmap = resource;
                        if (secondBitmap != null) {
                            applyBitmaps();
                        }
                    } else {
                        setImageDrawable(new BitmapDrawable(getResources(), resource));
                        // Renderers stack in order: tiles for sharper zoom, a black border, then
                        // highlights. secondItems is null on this path because there is no second
                        // page.
                        addRenderer(new TiledZoomRenderer(1, DisplayUtils.isTablet(getContext()) ? 5 : 4, isCurrentPage()));
                        addRenderer(new PageBorderDrawable(Color.BLACK));

                        if (firstItems != null) {
                            addRenderer(new HighlightRenderer(firstItems, secondItems));
                        }
                        invalidate();
                    }
                }
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);

                    if (released) {
                        return;
                    }

                    Log.e(LOG_TAG, "Failed to load bitmap at page " + firstPage.getFileUri().getPath());
                    // Post-decrement: a retry happens while the shared count was above zero before
                    // this failure, so both pages together get at most three retries.
                    if (retries-- > 0) {
                        Log.i(LOG_TAG, "Try again...");
                        // The reader is asked to free memory, then the reload is posted to the
                        // main looper one second later.
                        reader.freeMemoryIfPossible();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The retry re-checks released and the target, since release() may
                                // run during the delay and nulls the target; exceptions from the
                                // reload are swallowed.
                                if (!released && null != firstTarget) {
                                    try {
                                        Glide
                                                .with(PageView.this.getContext())
                                                .asBitmap()
                                                .load(firstPage.getFileUri())
                                                .into(firstTarget);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        }, 1000L);
                    }
                }
            };
            // Starts the asynchronous load; Glide delivers the result or failure to firstTarget on
            // the main thread.
            Glide
                    .with(this.getContext())
                    .asBitmap()
                    .load(firstPage.getFileUri())
                    .into(firstTarget);
        }

        if (secondPage != null) {
            secondTarget = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                    if (released) {
                        return;
                    }
                    secondBitmap = resource;
                    if (firstBitmap != null) {
                        applyBitmaps();
                    }
                }
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);

                    if (released) {
                        return;
                    }
                    Log.e(LOG_TAG, "Failed to load bitmap at page " + secondPage.getFileUri().getPath());
                    // Same retry flow as the first page, but the count is checked and decremented
                    // separately and no memory is freed before retrying.
                    if (retries > 0) {
                        Log.i(LOG_TAG, "Try again...");
                        retries--;
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!released && null != secondTarget) {
                                    try {
                                        Glide
                                                .with(PageView.this.getContext())
                                                .asBitmap()
                                                .load(secondPage.getFileUri())
                                                .into(secondTarget);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        }, 1000L);
                    }
                }
            };
            Glide
                    .with(this.getContext())
                    .asBitmap()
                    .load(secondPage.getFileUri())
                    .into(secondTarget);
        }
    }

    /**
     * Called once both bitmaps exist; joins them into one PairBitmapDrawable and adds the same
     * renderer stack as the single-page path, with both item lists so highlights cover both
     * halves.
     */
    private void applyBitmaps() {
        if (firstBitmap != null && secondBitmap != null) {
            setImageDrawable(new PairBitmapDrawable(firstBitmap, secondBitmap));
        }
        addRenderer(new TiledZoomRenderer(1, DisplayUtils.isTablet(getContext()) ? 5 : 4, isCurrentPage()));
        addRenderer(new PageBorderDrawable(Color.BLACK));
        if (firstItems != null) {
            addRenderer(new HighlightRenderer(firstItems, secondItems));
        }
        invalidate();
    }

    /**
     * True when either shown page has the reader view's current page index; false when there is no
     * reader view or anything is thrown.
     */
    public boolean isCurrentPage() {
        try {
            if (reader.getReaderView() == null) {
                return false;
            }

            int currentPage = reader.getReaderView().getCurrentPageIndex();

            // Reached when the first page does not match; the result then depends only on the
            // second page.
            if (firstPage == null || firstPage.getIndex() != currentPage) {
                if (secondPage == null) {
                    return false;
                } else if (secondPage.getIndex() != currentPage) {
                    return false;
                }
            }

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean hasSecondPage() {
        return this.secondPage != null;
    }

    /**
     * Recomputes the current-page state from isCurrentPage() rather than the given index and
     * pushes it to every TiledZoomRenderer, iterating a copy of the renderer list.
     */
    public void updateRenderers(int currentPageIndex) {
        boolean currentPage = this.isCurrentPage();

        for (Renderer renderer : new ArrayList<>(getRenderers())) {
            if (renderer instanceof TiledZoomRenderer) {
                ((TiledZoomRenderer) renderer).setCurrentPage(currentPage);
            }
        }
    }

    /**
     * Runs once. Clears both Glide targets through the application context, nulls them so pending
     * retries skip, then releases each Releasable renderer and removes every renderer, iterating a
     * copy because removeRenderer changes the list.
     */
    @Override
    public void release() {
        if (released) {
            return;
        }

        released = true;

        if (firstTarget != null) {
            Glide.with(getContext().getApplicationContext()).clear(firstTarget);
            firstTarget = null;
        }
        if (secondTarget != null) {
            Glide.with(getContext().getApplicationContext()).clear(secondTarget);
            secondTarget = null;
        }

        for (Renderer renderer : new ArrayList<>(getRenderers())) {
            if (renderer instanceof Releasable) {
                ((Releasable) renderer).release();
            }

            removeRenderer(renderer);
        }
    }

    /**
     * Maps a touch point in view pixels to the page under it and a point in 0..1 within that page,
     * or null when the touch lies outside the pages. Layout is recomputed as FIT_CENTER from
     * viewWidth and viewHeight, so results only make sense after the first measure.
     */
    @Nullable
    public PageHit hitTest(float x, float y) {
        Matrix matrix = getAttacher().getDisplayMatrix();

        float[] values = new float[9];
        matrix.getValues(values);

        // Get the current zoom
        float scale = values[Matrix.MSCALE_X];
        // Get the current pan
        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];

        // Undo the display matrix's pan and zoom; rotation and skew entries are not read.
        float scaledX = ((x - transX) / scale);
        float scaledY = ((y - transY) / scale);

        PageHit pageHit = new PageHit();

        float totalWidth, totalHeight;
        if (this.hasSecondPage() && this.firstPage != null && this.secondPage != null) {
            float firstWidth = this.firstPage.getWidth();
            float firstHeight = this.firstPage.getHeight();
            float secondWidth = this.secondPage.getWidth();
            float secondHeight = this.secondPage.getHeight();

            // Scale the shorter page up to the height of the taller one
            if (firstHeight < secondHeight) {
                float ratio = secondHeight / firstHeight;
                firstWidth *= ratio;
                firstHeight *= ratio;
            } else if (firstHeight > secondHeight) {
                float ratio = firstHeight / secondHeight;
                secondWidth *= ratio;
                secondHeight *= ratio;
            }

            // FIT_CENTER scale: the smaller of the width and height ratios, so both pages fit.
            // Example: two 600x800 pages in a 1200x800 view give ratio 1 and left 0; scaledX 700
            // lands on the second page at x = (700 − 0 − 600) / 600 ≈ 0.17.
            float scaleRatio = Math.min(
                    this.viewWidth / (firstWidth + secondWidth),
                    this.viewHeight / firstHeight
            );

            float displayFirstWidth = scaleRatio * firstWidth;
            float displayFirstHeight = scaleRatio * firstHeight;
            float displaySecondWidth = scaleRatio * secondWidth;
            float displaySecondHeight = scaleRatio * secondHeight;
            totalWidth = displayFirstWidth + displaySecondWidth;
            totalHeight = displayFirstHeight;

            float left = (this.viewWidth - totalWidth) / 2f;
            float top = (this.viewHeight - totalHeight) / 2f;
            float right = left + totalWidth;
            float bottom = top + totalHeight;

            if (scaledX < left || scaledX > right) {
                return null;
            }

            if (scaledY < top || scaledY > bottom) {
                return null;
            }

            // The split between the two halves is the displayed width of the first page.
            if (scaledX < left + displayFirstWidth) {
                pageHit.page = firstPage;
                pageHit.point.x = (scaledX - left) / displayFirstWidth;
                pageHit.point.y = (scaledY - top) / displayFirstHeight;
            } else {
                pageHit.page = secondPage;
                pageHit.point.x = (scaledX - left - displayFirstWidth) / displaySecondWidth;
                pageHit.point.y = (scaledY - top) / displaySecondHeight;
            }
        } else {
            float targetWidth, targetHeight;
            if (this.firstPage != null) {
                targetWidth = firstPage.getWidth();
                targetHeight = firstPage.getHeight();
            } else if (this.secondPage != null) {
                targetWidth = secondPage.getWidth();
                targetHeight = secondPage.getHeight();
            } else {
                // Unit size keeps the divisions below from dividing by zero when no page exists.
                targetWidth = 1;
                targetHeight = 1;
            }

            // Example: a 500x1000 page in a 1000x800 view gives ratio min(2, 0.8) = 0.8, display
            // 400x800, left 300, top 0; scaled point (500, 400) yields x 0.5, y 0.5.
            float scaleRatio = Math.min(
                    this.viewWidth / targetWidth,
                    this.viewHeight / targetHeight
            );

            float displayWidth = scaleRatio * targetWidth;
            float displayHeight = scaleRatio * targetHeight;

            float left = (this.viewWidth - displayWidth) / 2f;
            float top = (this.viewHeight - displayHeight) / 2f;

            float right = left + displayWidth;
            float bottom = top + displayHeight;


            if (scaledX < left || scaledX > right) {
                return null;
            }

            if (scaledY < top || scaledY > bottom) {
                return null;
            }

            pageHit.page = (this.firstPage == null) ? this.secondPage : this.firstPage;
            pageHit.point.x = (scaledX - left) / displayWidth;
            pageHit.point.y = (scaledY - top) / displayHeight;
        }

        return pageHit;
    }
    @Nullable
    public Page2 getFirstPage() {
        return firstPage;
    }

    @Nullable
    public Page2 getSecondPage() {
        return secondPage;
    }

    /**
     * Result of hitTest: the page touched and the touch position as fractions of that page's width
     * and height.
     */
    public static class PageHit {
        @Nullable
        public Page2 page = null;
        public PointF point = new PointF(0f, 0f);

        @Override
        @Nullable
        public String toString() {
            return "x=" + point.x + " y=" + point.y + " page=" + (page != null ? page.getSubtitle() : "null");
        }
    }
}
