package com.ei.views;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Background of {@link EiCardView}: a rounded rectangle of the background color over a blurred shadow.
 * The card is inset by the shadow size in the drawable bounds; {@link #mCardBounds} is the card area.
 * The rounded rectangle is drawn by {@link #sRoundRectHelper} when set, else with Canvas.drawRoundRect.
 */
public class RoundRectDrawableWithShadow extends Drawable {

    /** Draws a rounded rectangle. */
    public interface RoundRectHelper {
        void drawRoundRect(Canvas canvas, RectF bounds, float cornerRadius, Paint paint);
    }

    public static RoundRectHelper sRoundRectHelper;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final RectF shadowBounds = new RectF();
    private final ColorStateList background;
    private final float cornerRadius;
    private final float maxShadowSize;

    public float shadowSize;
    public final RectF mCardBounds = new RectF();

    public RoundRectDrawableWithShadow(Resources resources, ColorStateList background, int shadowColor, float radius,
                                       float shadowSize, float maxShadowSize) {
        this.background = background;
        this.cornerRadius = radius;
        this.shadowSize = Math.min(shadowSize, maxShadowSize);
        this.maxShadowSize = maxShadowSize;
        paint.setColor(background.getColorForState(getState(), background.getDefaultColor()));
        shadowPaint.setColor(shadowColor);
        shadowPaint.setStyle(Paint.Style.FILL);
        if (this.shadowSize > 0) {
            shadowPaint.setMaskFilter(new BlurMaskFilter(this.shadowSize, BlurMaskFilter.Blur.NORMAL));
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mCardBounds.set(bounds.left + maxShadowSize, bounds.top + maxShadowSize,
                bounds.right - maxShadowSize, bounds.bottom - maxShadowSize);
        shadowBounds.set(mCardBounds);
        shadowBounds.offset(0, shadowSize / 2);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int color = background.getColorForState(state, background.getDefaultColor());
        if (paint.getColor() == color) {
            return false;
        }
        paint.setColor(color);
        invalidateSelf();
        return true;
    }

    @Override
    public boolean isStateful() {
        return background.isStateful() || super.isStateful();
    }

    @Override
    public void draw(Canvas canvas) {
        if (shadowSize > 0) {
            drawRoundRect(canvas, shadowBounds, shadowPaint);
        }
        drawRoundRect(canvas, mCardBounds, paint);
    }

    private void drawRoundRect(Canvas canvas, RectF bounds, Paint rectPaint) {
        if (sRoundRectHelper != null) {
            sRoundRectHelper.drawRoundRect(canvas, bounds, cornerRadius, rectPaint);
        } else {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, rectPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        shadowPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
