/*
 * Draws a set of highlights over the image of a ZoomImageView, each given as a rectangle in
 * fractions of the image's display rect, optionally with a thumbnail and a second bitmap shown in
 * their own rectangles. The constructor can merge two lists into one side-by-side spread by
 * squeezing each list's x fractions into one half. Callers then change colors and selection by
 * page index. draw maps every fraction onto the current display rect, so the marks follow zoom and
 * pan. Bitmaps are decoded lazily during drawing and recycled together in release.
 */
package com.evdarix.lib.pdfreader.ui.highlight;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.evdarix.lib.pdfreader.core.pool.Releasable;
import com.evdarix.lib.pdfreader.ui.zoom.view.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders a list of {@link Highlight} over the display rect of a {@link ZoomImageView}.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class HighlightRenderer implements ZoomImageView.Renderer, Releasable {

    // Shared by draw and drawTile and set up again before every rectangle or bitmap, so no color
    // or alpha carries over from one highlight to the next.
    @NonNull
    private final Paint paint = new Paint();

    // Scratch rect reused for every on-screen rectangle so draw allocates nothing; each use
    // overwrites all four sides.
    @NonNull
    private final RectF rect = new RectF(0, 0, 0, 0);

    // Either a new merged list or the caller's own list, which is not copied, so outside changes
    // to that list show up in the next draw.
    @NonNull
    private final List<Highlight> highlights;

    /**
     * When {@code mockupReal} is given, both lists are placed side by side: the first one on the
     * left half of the image and the second one on the right half.
     *
     * @param mockupPage        The highlights of the left (or only) page
     * @param mockupReal        The highlights of the right page, or null
     */
    public HighlightRenderer(@NonNull final List<Highlight> mockupPage,
                             @Nullable final List<Highlight> mockupReal) {
        // Both lists are rebuilt as new Highlight objects because bounds are final. Color, alpha,
        // selection and any decoded bitmaps of the originals are not carried over.
        if (mockupReal != null) {
            highlights = new ArrayList<>(mockupPage.size() + mockupReal.size());

            // Left page: x fractions are halved, so 0..1 lands in 0..0.5 of the spread; e.g. left
            // 0.2 and right 0.6 become 0.1 and 0.3. Vertical fractions stay as they are.
            for(Highlight p : mockupPage) {
                final RectF bounds = p.getBounds();
                final RectF targetBounds = p.getTargetBounds();
                highlights.add(new Highlight(p.getResources(),
                        p.getPageIndex(),
                        new RectF(bounds.left / 2, bounds.top, bounds.right / 2, bounds.bottom),
                        p.getThumbPath(),
                        p.getPath(),
                        p.getResId(),
                        new RectF(targetBounds.left / 2, targetBounds.top, targetBounds.right / 2, targetBounds.bottom)));
            }

            // Right page: (x + 1) / 2 maps 0..1 onto 0.5..1; e.g. left 0.2 and right 0.6 become
            // 0.6 and 0.8.
            for(Highlight p : mockupReal) {
                final RectF bounds = p.getBounds();
                final RectF targetBounds = p.getTargetBounds();
                highlights.add(new Highlight(p.getResources(),
                        p.getPageIndex(),
                        new RectF((bounds.left + 1) / 2, bounds.top, (bounds.right + 1) / 2, bounds.bottom),
                        p.getThumbPath(),
                        p.getPath(),
                        p.getResId(),
                        new RectF((targetBounds.left + 1) / 2, targetBounds.top, (targetBounds.right + 1) / 2, targetBounds.bottom)));
            }
        } else {
            highlights = mockupPage;
        }
    }

    // Sets the fill of every highlight whose page index equals any entry of ids; an empty array
    // changes nothing. When drawing, alpha replaces the alpha byte of color, since draw calls
    // setAlpha after setColor.
    public void updateHighlights(@NonNull final int[] ids, final int color, final int alpha) {
        for(Highlight h : highlights) {
            for(int id : ids) {
                if (id == h.getPageIndex()) {
                    h.setColor(color);
                    h.setAlpha(alpha);
                }
            }
        }
    }

    // Clears the selection flag on each highlight and leaves colors untouched.
    public void deselectAll() {
        for (Highlight p : highlights) {
            p.setSelected(false);
        }
    }

    // Stops at the first highlight with that page index, so if several share an index only the
    // earliest in the list changes.
    public void selectById(final int id, final boolean selected) {
        for (Highlight p : highlights) {
            if(p.getPageIndex() == id) {
                p.setSelected(selected);
                break;
            }
        }
    }

    // For each highlight the layers go in this order: thumbnail in bounds, second bitmap in
    // targetBounds, a dark overlay when it is selected without any bitmap, then the color fill
    // over bounds, so the fill always ends on top. A fraction becomes a pixel as left + width *
    // fraction; e.g. a display rect with left 100 and width 800 turns fraction 0.25 into x 300.
    @Override
    public void draw(@NonNull ZoomImageView zoom, @NonNull Canvas canvas) {
        final RectF d = zoom.getDisplayRect();
        final float w = d.right - d.left;
        final float h = d.bottom - d.top;
        for (Highlight p : highlights) {
            // getFileBitmap and getBitmap decode on their first call, so the first draw of a
            // highlight may read files or resources on the drawing thread.
            if(p.getFileBitmap() != null) {
                drawTile(d, p.getBounds(), p.isSelected(), p.getFileBitmap(), canvas);
            }
            if(p.getBitmap() != null) {
                drawTile(d, p.getTargetBounds(), p.isSelected(), p.getBitmap(), canvas);
            }
            // Black at alpha 60 marks a selected highlight that has no picture to dim.
            if(p.isSelected() && p.getFileBitmap() == null && p.getBitmap() == null) {
                final RectF b = p.getBounds();
                paint.setColor(Color.BLACK);
                paint.setAlpha(60);
                rect.set(d.left + (w * b.left), d.top + (h * b.top), d.left + (w * b.right), d.top + (h * b.bottom));
                canvas.drawRect(rect, paint);
            }
            // Drawn for every highlight. With the default transparent color and alpha 0 it shows
            // nothing until updateHighlights sets a fill.
            final RectF b = p.getBounds();
            rect.set(d.left + (w * b.left), d.top + (h * b.top), d.left + (w * b.right), d.top + (h * b.bottom));
            paint.setColor(p.getColor());
            paint.setAlpha(p.getAlpha());
            canvas.drawRect(rect, paint);
        }
    }

    // Scales bitmap b into the fraction rect f of display rect d. The paint's alpha sets the
    // bitmap's opacity, so a selected tile is drawn faint at 60 of 255 and any other is drawn
    // fully opaque.
    private void drawTile(@NonNull final RectF d, @NonNull final RectF f, final boolean selected, @NonNull final Bitmap b, @NonNull final Canvas canvas) {
        final float w = d.right - d.left;
        final float h = d.bottom - d.top;
        rect.set(d.left + (w * f.left), d.top + (h * f.top), d.left + (w * f.right), d.top + (h * f.bottom));
        if(selected) {
            paint.setColor(Color.BLACK);
            paint.setAlpha(60);
        } else {
            paint.setColor(Color.TRANSPARENT);
            paint.setAlpha(255);
        }
        canvas.drawBitmap(b, null, rect, paint);
    }

    // Recycles the decoded bitmaps of every highlight in the list; the highlights keep referring
    // to them, so draw must not be called afterward.
    @Override
    public void release() {
        for (Highlight p : highlights) {
            p.recycle();
        }
    }

    // One marked area: its page index, the fraction rects for the thumbnail and fill and for the
    // second bitmap, the sources those bitmaps come from, and a mutable color, alpha and selection
    // state.
    public static final class Highlight {

        @NonNull
        private static final String TAG = "b$a";

        @NonNull
        private final Resources resources;

        private final int pageIndex;

        /**
         * Fractions of the display rect; holds both the color fill and the thumbnail.
         */
        @NonNull
        private final RectF bounds;

        /**
         * Fraction rect where the bitmap from getBitmap is drawn.
         */
        @NonNull
        private final RectF targetBounds;

        /**
         * Decoded on demand from path, or else from resId; stays null while there is no source or
         * decoding fails.
         */
        @Nullable
        private Bitmap bitmap;

        @Nullable
        private final String path;

        private final int resId;

        @Nullable
        private final String thumbPath;

        @Nullable
        private Bitmap fileBitmap;

        private boolean selected = false;
        /**
         * Transparent with alpha 0 by default, so a new highlight paints no fill.
         */
        private int color = Color.TRANSPARENT;
        private int alpha = 0;

        public Highlight(@NonNull final Resources resources,
                         final int pageIndex,
                         @NonNull final RectF bounds,
                         @Nullable final String thumbPath,
                         @Nullable final String path,
                         final int resId,
                         @NonNull final RectF targetBounds) {
            this.resources = resources;
            this.pageIndex = pageIndex;
            this.bounds = bounds;
            this.path = path;
            this.resId = resId;
            this.thumbPath = thumbPath;
            this.targetBounds = targetBounds;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        @NonNull
        public RectF getBounds() {
            return bounds;
        }

        /**
         * The file path wins; resId is used only when path is null, and resId 0 means no resource,
         * which gives null. A failed decode leaves the field null, so the next call tries again.
         */
        public Bitmap getBitmap() {
            if (bitmap == null) {
                if (path == null) {
                    if (resId == 0) {
                        return null;
                    }
                    // decodeResource gives null for resources that are not raster images, which
                    // sends the code to the drawable fallback below.
                    bitmap = BitmapFactory.decodeResource(resources, resId);
                    if(bitmap == null) {
                        // Not a bitmap resource: rasterize the drawable instead.
                        Drawable drawable = ResourcesCompat.getDrawable(resources, resId, null);
                        if (drawable == null) {
                            Log.e(TAG, "Error during drawable embedded resource decoding...");
                            return null;
                        }
                        // Intrinsic sizes of 0 or less, which drawables with no natural size
                        // report, are raised to 1 because createBitmap needs positive dimensions.
                        bitmap = Bitmap.createBitmap(
                                drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1,
                                drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1,
                                Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawable.draw(canvas);
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(path);
                }
            }
            return bitmap;
        }

        @Nullable
        public Bitmap getFileBitmap() {
            // Decoded from thumbPath on first use. A null result leaves the field null, so the
            // decode is tried again on each later call.
            if(fileBitmap == null) {
                fileBitmap = BitmapFactory.decodeFile(thumbPath);
            }
            return fileBitmap;
        }

        /**
         * Recycles whichever of the two bitmaps has been decoded and skips any that has not.
         */
        public void recycle() {
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (fileBitmap != null) {
                fileBitmap.recycle();
            }
        }

        public void setSelected(final boolean selected) {
            this.selected = selected;
        }

        public void setColor(final int color) {
            this.color = color;
        }

        public void setAlpha(final int alpha) {
            this.alpha = alpha;
        }

        @Nullable
        public String getPath() {
            return path;
        }

        @NonNull
        public RectF getTargetBounds() {
            return targetBounds;
        }

        public int getResId() {
            return resId;
        }

        public int getAlpha() {
            return alpha;
        }

        public int getColor() {
            return color;
        }

        @NonNull
        public Resources getResources() {
            return resources;
        }

        @Nullable
        public String getThumbPath() {
            return thumbPath;
        }

        public boolean isSelected() {
            return selected;
        }
    }
}
