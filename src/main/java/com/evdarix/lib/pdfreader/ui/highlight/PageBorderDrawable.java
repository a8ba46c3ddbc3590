/*
 * Paints a solid color over the strips of the view that the zoomed image does not cover.
 * updateRects measures the gaps between the view's edges and the image edges reported by the
 * attacher. draw then scales and moves those strips with the attacher's matrix before filling
 * them. The strips are worked out on the first draw only, so later layout changes need an explicit
 * updateRects call.
 */
package com.evdarix.lib.pdfreader.ui.highlight;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.pdfreader.ui.zoom.view.ZoomImageView;

/**
 * Fills the areas around the displayed page with a solid color.
 */
public class PageBorderDrawable implements ZoomImageView.Renderer {
    /**
     * Strips in unscaled view coordinates; a strip is null when the gap on its side is under one
     * pixel.
     */
    @Nullable
    protected  RectF leftRect = null;
    @Nullable
    protected  RectF topRect = null;
    @Nullable
    protected  RectF rightRect = null;
    @Nullable
    protected  RectF bottomRect = null;
    @Nullable
    private ColorDrawable fill = null;
    @ColorInt
    private int color;

    public PageBorderDrawable(@ColorInt int color) {
        this.color = color;
    }

    /**
     * A gap must reach one pixel to get a strip, so zero and sub-pixel gaps draw nothing. The
     * right strip ends at l + w, is -r wide, and exists only when l + r is at most -1; e.g. w
     * 1000, l 50 and r -120 give a strip from 930 to 1050. fill is rebuilt on every call.
     */
    public void updateRects(@NonNull final ZoomImageView zoom) {
        fill = new ColorDrawable(color);

        final float w = zoom.getWidth();
        final float h = zoom.getHeight();
        final float l = zoom.getAttacher().getLeft();
        final float t = zoom.getAttacher().getTop();
        final float r = zoom.getAttacher().getRight();
        final float b = zoom.getAttacher().getBottom();

        if (l >=1) {
            leftRect = new RectF(0, 0, l, h);
        } else {
            leftRect = null;
        }
        if (t >=1) {
            topRect = new RectF(0, 0, w, t);
        } else {
            topRect = null;
        }
        if (l + r <=-1) {
            rightRect = new RectF(l + w + r,0, l + w, h);
        } else {
            rightRect = null;
        }
        if (t +b <= -1) {
            bottomRect = new RectF(0, t + h + b, w, t + h);
        } else {
            bottomRect = null;
        }
    }

    @Override
    public void draw(@NonNull final ZoomImageView zoom, final Canvas canvas) {
        // fill also marks whether the strips have been computed, since only updateRects sets it.
        if (fill == null) {
            updateRects(zoom);
        }

        // Apply zoom and position to rects.
        Matrix m = zoom.getAttacher().getMatrix();
        float[] values = new float[9];
        m.getValues(values);
        // Only the X scale is read, and it is applied to both axes along with the translation.
        final float scale = values[Matrix.MSCALE_X];
        final float tX = values[Matrix.MTRANS_X];
        final float tY = values[Matrix.MTRANS_Y];
        RectF r;
        if (leftRect != null) {
            r = leftRect;
            // Left and top are floored and right and bottom are rounded up, so the strip covers
            // every pixel it partly touches; e.g. scale 2, tX 10.3 and a rect from 0 to 5.2 give
            // bounds from 10 to 21.
            fill.setBounds((int) Math.floor((scale * r.left) + tX),
                    (int) Math.floor((scale * r.top) + tY),
                    (int) Math.ceil((scale * r.right) + tX),
                    (int) Math.ceil((scale * r.bottom) + tY));
            fill.draw(canvas);
        }
        if (topRect != null) {
            r = topRect;
            fill.setBounds((int) Math.floor((scale * r.left) + tX),
                    (int) Math.floor((scale * r.top) + tY),
                    (int) Math.ceil((scale * r.right) + tX),
                    (int) Math.ceil((scale * r.bottom) + tY));
            fill.draw(canvas);
        }
        if (rightRect != null) {
            r = rightRect;
            fill.setBounds((int) Math.floor((scale * r.left) + tX),
                    (int) Math.floor((scale * r.top) + tY),
                    (int) Math.ceil((scale * r.right) + tX),
                    (int) Math.ceil((scale * r.bottom) + tY));
            fill.draw(canvas);
        }
        if (bottomRect != null) {
            r = bottomRect;
            fill.setBounds((int) Math.floor((scale * r.left) + tX),
                    (int) Math.floor((scale * r.top) + tY),
                    (int) Math.ceil((scale * r.right) + tX),
                    (int) Math.ceil((scale * r.bottom) + tY));
            fill.draw(canvas);
        }
    }
}
