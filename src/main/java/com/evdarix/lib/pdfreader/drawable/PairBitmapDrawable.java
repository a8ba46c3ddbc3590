/*
 * Draws two bitmaps side by side as one drawable, after scaling the shorter one up to the taller
 * one's height. The constructor works out the scaled sizes once, and from them the intrinsic size.
 * draw() then splits the current bounds at the left image's width for that height and stretches
 * each bitmap into its part. Alpha and color filter go to one shared Paint that draws both
 * bitmaps.
 */
package com.evdarix.lib.pdfreader.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

public class PairBitmapDrawable extends Drawable
{
    @NonNull
    private final Bitmap leftBitmap;

    @NonNull
    private final Bitmap rightBitmap;

    @NonNull
    private final Rect leftBounds = new Rect();

    @NonNull
    private final Rect rightBounds = new Rect();

    @NonNull
    private final Paint paint = new Paint();

    private float leftWidth;

    private float leftHeight;

    private float rightWidth;

    private float rightHeight;

    private int intrinsicWidth;

    private int intrinsicHeight;

    public PairBitmapDrawable(@NonNull Bitmap leftBitmap, @NonNull Bitmap rightBitmap)
    {
        this.leftBitmap = leftBitmap;
        this.rightBitmap = rightBitmap;
        // Sizes are read at medium density (160 dpi), so a bitmap 400 pixels wide with a density
        // of 320 counts as 200 wide here.
        this.leftWidth = leftBitmap.getScaledWidth(DisplayMetrics.DENSITY_MEDIUM);
        this.leftHeight = leftBitmap.getScaledHeight(DisplayMetrics.DENSITY_MEDIUM);
        this.rightWidth = rightBitmap.getScaledWidth(DisplayMetrics.DENSITY_MEDIUM);
        this.rightHeight = rightBitmap.getScaledHeight(DisplayMetrics.DENSITY_MEDIUM);
        // Scales the shorter bitmap up and keeps its aspect ratio. For example, left 100x200 and
        // right 300x100 give a ratio of 2, so the right becomes 600x200.
        if (this.leftHeight < this.rightHeight) {
            float ratio = this.rightHeight / this.leftHeight;
            this.leftWidth *= ratio;
            this.leftHeight *= ratio;
        } else if (this.leftHeight > this.rightHeight) {
            float ratio = this.leftHeight / this.rightHeight;
            this.rightWidth *= ratio;
            this.rightHeight *= ratio;
        }
        // In the example above the intrinsic size is 700x200. After the scaling both heights are
        // equal, so the left height stands for both.
        this.intrinsicWidth = Math.round(this.leftWidth + this.rightWidth);
        this.intrinsicHeight = Math.round(this.leftHeight);
    }

    @Override
    public void draw(@NonNull Canvas canvas)
    {
        Rect bounds = getBounds();
        // The left width for the bounds height keeps the left aspect ratio. Bounds 0,0,700,200
        // give 200*100/200 = 100, so the left image fills 0..100 and the right fills 100..700.
        int leftW = Math.round(bounds.top + bounds.height() * leftWidth / leftHeight);
        leftBounds.set(0, 0, leftW, bounds.top + bounds.height());
        canvas.drawBitmap(leftBitmap, null, leftBounds, paint);
        rightBounds.set(leftW, 0, bounds.right, bounds.bottom);
        canvas.drawBitmap(rightBitmap, null, rightBounds, paint);
    }

    @Override
    public int getOpacity()
    {
        // Alpha 255 reports opaque, and any lower alpha reports transparent.
        if (paint.getAlpha() == 255) return PixelFormat.OPAQUE;
        if (paint.getAlpha() >= 0) return PixelFormat.TRANSPARENT;
        return PixelFormat.UNKNOWN;
    }

    @Override
    public int getIntrinsicHeight() {return intrinsicHeight;}

    @Override
    public int getIntrinsicWidth() {return intrinsicWidth;}

    @Override
    public void setAlpha(int alpha) {this.paint.setAlpha(alpha);}

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        this.paint.setColorFilter(colorFilter);
    }
}
