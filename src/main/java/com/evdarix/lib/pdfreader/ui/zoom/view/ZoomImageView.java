package com.evdarix.lib.pdfreader.ui.zoom.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * An ImageView that zooms (pinch, double tap) and pans its drawable, and draws a list of
 * {@link Renderer}s over it (tiles, highlights, borders).
 * <p>
 * The drawable is first laid out in the view by the scale type (FIT_CENTER by default): the
 * "base" layout. The zoom and pan then apply, in view coordinates, on top of that base layout;
 * {@link Attacher#getMatrix()} is that zoom matrix.
 */
public class ZoomImageView extends ImageView {

    /**
     * Draws over a {@link ZoomImageView}, after its drawable.
     */
    public interface Renderer {

        void draw(@NonNull ZoomImageView zoom, @NonNull Canvas canvas);

        /** Called when the renderer is added to {@code zoom}. */
        default void attach(@NonNull ZoomImageView zoom) {
        }

        /** Called when the renderer is removed from {@code zoom}. */
        default void detach(@NonNull ZoomImageView zoom) {
        }
    }

    private static final long ZOOM_DURATION = 200L;

    @NonNull
    private final List<Renderer> renderers = new ArrayList<>();

    @Nullable
    private Attacher attacher;

    public ZoomImageView(@NonNull Context context) {
        this(context, null);
    }

    public ZoomImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attacher = new Attacher(context);
        super.setScaleType(ScaleType.MATRIX);
    }

    @NonNull
    public Attacher getAttacher() {
        return attacher;
    }

    // renderers

    public void addRenderer(@NonNull Renderer renderer) {
        if (!renderers.contains(renderer)) {
            renderers.add(renderer);
            renderer.attach(this);
            invalidate();
        }
    }

    public void removeRenderer(@NonNull Renderer renderer) {
        if (renderers.remove(renderer)) {
            renderer.detach(this);
            invalidate();
        }
    }

    @NonNull
    public List<Renderer> getRenderers() {
        return renderers;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Renderer renderer : new ArrayList<>(renderers)) {
            renderer.draw(this, canvas);
        }
    }

    // zoom

    /** The displayed rect of the drawable, in view coordinates, zoom included. */
    @NonNull
    public RectF getDisplayRect() {
        return attacher.getDisplayRect();
    }

    public float getScale() {
        return attacher.getScale();
    }

    public void setScale(float scale, boolean animate) {
        attacher.setScale(scale, getWidth() / 2f, getHeight() / 2f, animate);
    }

    public void setMinimumScale(float scale) {
        attacher.minScale = scale;
    }

    public void setMediumScale(float scale) {
        attacher.mediumScale = scale;
    }

    public void setMaximumScale(float scale) {
        attacher.maxScale = scale;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (attacher == null) {
            // ImageView's constructor: the attacher does not exist yet
            super.setScaleType(scaleType);
            return;
        }
        if (scaleType != ScaleType.MATRIX) {
            attacher.baseScaleType = scaleType;
            attacher.update();
        }
    }

    @Override
    public ScaleType getScaleType() {
        return attacher != null ? attacher.baseScaleType : super.getScaleType();
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(@Nullable Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed && attacher != null) {
            attacher.update();
        }
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return attacher.onTouch(event) || super.onTouchEvent(event);
    }

    /**
     * Keeps the layout of the drawable in the view: the base matrix of the scale type and the zoom
     * matrix, and handles the zoom and pan gestures.
     */
    public final class Attacher {

        @NonNull
        private final Matrix baseMatrix = new Matrix();
        @NonNull
        private final Matrix suppMatrix = new Matrix();
        @NonNull
        private final Matrix drawMatrix = new Matrix();
        @NonNull
        private final RectF baseRect = new RectF();
        @NonNull
        private final RectF displayRect = new RectF();
        @NonNull
        private final ScaleGestureDetector scaleDetector;
        @NonNull
        private final GestureDetector gestureDetector;

        @NonNull
        private ScaleType baseScaleType = ScaleType.FIT_CENTER;
        private float minScale = 1f;
        private float mediumScale = 1.75f;
        private float maxScale = 3f;

        @Nullable
        private ValueAnimator zoomAnimator;

        Attacher(@NonNull Context context) {
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float factor = detector.getScaleFactor();
                    if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                        return false;
                    }
                    float scale = getScale();
                    if ((scale < maxScale || factor < 1f) && (scale > minScale || factor > 1f)) {
                        float target = Math.max(minScale, Math.min(maxScale, scale * factor));
                        suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                        applyMatrix();
                    }
                    return true;
                }
            });
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    cancelZoomAnimation();
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (scaleDetector.isInProgress()) {
                        return false;
                    }
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                    // let the parent (a pager) take the gesture once the image edge is reached
                    ViewParent parent = getParent();
                    if (parent != null) {
                        RectF rect = getDisplayRect();
                        boolean atEdge = getScale() <= minScale
                                || (distanceX < 0 && rect.left >= -0.5f)
                                || (distanceX > 0 && rect.right <= getWidth() + 0.5f);
                        parent.requestDisallowInterceptTouchEvent(!atEdge);
                    }
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return performClick();
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    performLongClick();
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    float scale = getScale();
                    float target;
                    if (scale < mediumScale) {
                        target = mediumScale;
                    } else if (scale < maxScale) {
                        target = maxScale;
                    } else {
                        target = minScale;
                    }
                    setScale(target, e.getX(), e.getY(), true);
                    return true;
                }
            });
        }

        boolean onTouch(@NonNull MotionEvent event) {
            if (getDrawable() == null) {
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(getScale() > minScale);
                }
            }
            boolean handled = scaleDetector.onTouchEvent(event);
            handled = gestureDetector.onTouchEvent(event) || handled;
            int action = event.getActionMasked();
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < minScale) {
                setScale(minScale, getWidth() / 2f, getHeight() / 2f, true);
            }
            return handled;
        }

        /**
         * The zoom and pan applied on top of the base layout: maps view coordinates of the base
         * layout to the current view coordinates. A copy.
         */
        @NonNull
        public Matrix getDisplayMatrix() {
            return new Matrix(suppMatrix);
        }

        /** The zoom matrix itself (see {@link #getDisplayMatrix()}). */
        @NonNull
        public Matrix getMatrix() {
            return suppMatrix;
        }

        /** Left of the drawable in the base layout (the left margin), in view pixels. */
        public float getLeft() {
            updateBaseRect();
            return baseRect.left;
        }

        /** Top of the drawable in the base layout (the top margin), in view pixels. */
        public float getTop() {
            updateBaseRect();
            return baseRect.top;
        }

        /**
         * Width of the drawable in the base layout minus the view width: minus the sum of the side
         * margins when the drawable is narrower than the view.
         */
        public float getRight() {
            updateBaseRect();
            return baseRect.width() - getWidth();
        }

        /**
         * Height of the drawable in the base layout minus the view height: minus the sum of the top
         * and bottom margins when the drawable is shorter than the view.
         */
        public float getBottom() {
            updateBaseRect();
            return baseRect.height() - getHeight();
        }

        @NonNull
        public RectF getDisplayRect() {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                displayRect.setEmpty();
            } else {
                displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                getDrawMatrix().mapRect(displayRect);
            }
            return displayRect;
        }

        public float getScale() {
            float[] values = new float[9];
            suppMatrix.getValues(values);
            return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                    + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
        }

        public void setScale(float scale, final float focalX, final float focalY, boolean animate) {
            final float target = Math.max(minScale, Math.min(maxScale, scale));
            cancelZoomAnimation();
            if (!animate || getWidth() == 0) {
                float current = getScale();
                suppMatrix.postScale(target / current, target / current, focalX, focalY);
                applyMatrix();
                return;
            }
            final float from = getScale();
            zoomAnimator = ValueAnimator.ofFloat(from, target);
            zoomAnimator.setDuration(ZOOM_DURATION);
            zoomAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    float current = getScale();
                    suppMatrix.postScale(value / current, value / current, focalX, focalY);
                    applyMatrix();
                }
            });
            zoomAnimator.start();
        }

        /** Lays the drawable out again after a change of drawable, size or scale type; resets the zoom. */
        public void update() {
            cancelZoomAnimation();
            suppMatrix.reset();
            updateBaseMatrix();
            applyMatrix();
        }

        private void cancelZoomAnimation() {
            if (zoomAnimator != null) {
                zoomAnimator.cancel();
                zoomAnimator = null;
            }
        }

        @NonNull
        private Matrix getDrawMatrix() {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
            return drawMatrix;
        }

        private void updateBaseRect() {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                baseRect.setEmpty();
            } else {
                baseRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                baseMatrix.mapRect(baseRect);
            }
        }

        private void updateBaseMatrix() {
            baseMatrix.reset();
            Drawable drawable = getDrawable();
            float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
                return;
            }
            float drawableWidth = drawable.getIntrinsicWidth();
            float drawableHeight = drawable.getIntrinsicHeight();
            if (drawableWidth <= 0 || drawableHeight <= 0) {
                return;
            }
            float widthScale = viewWidth / drawableWidth;
            float heightScale = viewHeight / drawableHeight;
            switch (baseScaleType) {
                case CENTER:
                    baseMatrix.postTranslate((viewWidth - drawableWidth) / 2f, (viewHeight - drawableHeight) / 2f);
                    break;
                case CENTER_CROP: {
                    float scale = Math.max(widthScale, heightScale);
                    baseMatrix.postScale(scale, scale);
                    baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
                    break;
                }
                case CENTER_INSIDE: {
                    float scale = Math.min(1f, Math.min(widthScale, heightScale));
                    baseMatrix.postScale(scale, scale);
                    baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
                    break;
                }
                case FIT_XY:
                    baseMatrix.postScale(widthScale, heightScale);
                    break;
                default: {
                    float scale = Math.min(widthScale, heightScale);
                    baseMatrix.postScale(scale, scale);
                    float dx = viewWidth - drawableWidth * scale;
                    float dy = viewHeight - drawableHeight * scale;
                    if (baseScaleType == ScaleType.FIT_START) {
                        dx = 0;
                        dy = 0;
                    } else if (baseScaleType != ScaleType.FIT_END) {
                        dx /= 2f;
                        dy /= 2f;
                    }
                    baseMatrix.postTranslate(dx, dy);
                    break;
                }
            }
            baseMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
        }

        /** Keeps the zoomed drawable over the view (centred when smaller), then displays it. */
        private void applyMatrix() {
            RectF rect = getDisplayRect();
            if (!rect.isEmpty()) {
                float width = getWidth();
                float height = getHeight();
                float dx = 0;
                float dy = 0;
                if (rect.height() <= height) {
                    dy = (height - rect.height()) / 2f - rect.top;
                } else if (rect.top > 0) {
                    dy = -rect.top;
                } else if (rect.bottom < height) {
                    dy = height - rect.bottom;
                }
                if (rect.width() <= width) {
                    dx = (width - rect.width()) / 2f - rect.left;
                } else if (rect.left > 0) {
                    dx = -rect.left;
                } else if (rect.right < width) {
                    dx = width - rect.right;
                }
                suppMatrix.postTranslate(dx, dy);
            }
            setImageMatrix(getDrawMatrix());
            invalidate();
        }
    }
}
